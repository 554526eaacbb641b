/*
 * Holds one picture or video entry: its file path, name, media type, target size, creation
 * timestamp and decoded Bitmap. Most constructors delegate, directly or through another, to the
 * nine-argument constructor, which picks the type, derives a name, reads or reformats the creation
 * date, and then asks ImageUtils.getBitmap to decode the file at the requested size. The Bitmap
 * constructor skips file access and uses the given image directly. getThumbImage derives a small
 * copy from the stored Bitmap on demand.
 */
package com.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MediaObject {
	public static final String DIR_NAME = "city_app_images";
	/**
	 * These defaults never survive construction, because every constructor assigns width and
	 * height.
	 */
	private int width = 800;
	private int height = 1000;
	MediaConvertType mImageConvertType = null;
	private String mediaPath = "";
	private MEDIA_TYPE mediaType = MEDIA_TYPE.IMAGE;
	private String mediaName = "";
	private Bitmap imageSelf = null;
	Context context;
	private String creationDate = null;

	public static enum MEDIA_TYPE {
		IMAGE, VIDEO
	}

	/**
	 * Create media object with media path
	 * 
	 * @param mediaPath
	 */

	public MediaObject(String mediaPath, String name, int filterType,
			MediaConvertType convertType, int widht, int height, String date) {
		// Passes a null context and a false decode flag; because a date string is supplied, the
		// EXIF lookup in the main constructor is skipped whenever it is non-null.
		this(null, mediaPath, name, filterType, convertType, false, widht,
				height, date);
	}

	/**
	 * Takes the type before the name and reorders them for the constructor below, so callers must
	 * mind which overload they hit.
	 */
	public MediaObject(String mediaPath, int _TYPE, String name,
			MediaConvertType convertType, int widht, int height) {
		this(mediaPath, name, _TYPE, convertType, widht, height);
	}

	public MediaObject(String mediaPath, String name, int filterType,
			MediaConvertType convertType, int widht, int height) {
		this(null, mediaPath, name, filterType, convertType, false, widht,
				height, null);
	}

	public MediaObject(Context context, String mediaPath, String imageName,
			int _TYPE, MediaConvertType convertType, boolean b, int widht,
			int height, String creationDateStr) {
		this.width = widht;
		this.height = height;
		this.context = context;
		setMediaPath(mediaPath);
		// Must be set before the name is built, because getExtension reads it when no name is
		// given.
		this.mImageConvertType = convertType;
		// Type 0 means image; every other value, including negatives, means video.
		if (_TYPE == 0) {
			setMediaType(MEDIA_TYPE.IMAGE);
		} else {
			setMediaType(MEDIA_TYPE.VIDEO);
		}

		// A null name becomes "CAM" plus the current epoch milliseconds plus ".png" for PNG
		// conversion or ".jpeg" otherwise.
		setMediaName(imageName == null ? ("CAM"
				+ Calendar.getInstance().getTimeInMillis() + getExtension())
				: imageName);
		this.creationDate = creationDateStr;

		// With no supplied date, the EXIF DateTime ("yyyy:MM:dd HH:mm:ss") is reformatted as
		// "yyyy-MM-dd HH:mm:ss", falling back to the current time when the tag is absent. If the
		// file can't be read, creationDate stays null; if parsing fails, it keeps the raw EXIF
		// text.
		if (creationDateStr == null) {
			try {
				Date date = Calendar.getInstance().getTime();
				ExifInterface exif = new ExifInterface(mediaPath);
				creationDate = exif.getAttribute(ExifInterface.TAG_DATETIME);
				SimpleDateFormat sf3 = new SimpleDateFormat(
						"yyyy:MM:dd HH:mm:ss");

				if (creationDate != null) {
					date = sf3.parse(creationDate);
				}
				sf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				creationDate = sf3.format(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Bitmap imgBit = ImageUtils.getBitmap(context, mediaPath,
				mImageConvertType, b, getMediaName(), widht, height);

		// A failed decode leaves imageSelf null rather than clearing a value.
		if (imgBit != null)
			setImageSelf(imgBit);
	}

	/**
	 * create media object with bitmap with image name
	 * 
	 * @param bitmap
	 * @param _TYPE
	 */
	public MediaObject(Bitmap bitmap, int _TYPE, MediaConvertType convertType) {
		// Always 800x800, an empty path, IMAGE type and a ".png" name, whatever _TYPE and
		// convertType say; creationDate stays null.
		width = 800;
		height = 800;
		setMediaPath("");
		this.mImageConvertType = convertType;
		setMediaType(MEDIA_TYPE.IMAGE);

		setMediaName("CAM" + Calendar.getInstance().getTimeInMillis() + ".png");
		if (bitmap != null) {
			setImageSelf(bitmap);
		}
	}

	/**
	 * create media object with media path and media type
	 * 
	 * @param mediaPath
	 * @param _TYPE
	 *            (image - 0, video - any other value)
	 * @param context
	 */
	public MediaObject(String mediaPath, int _TYPE, Context context,
			MediaConvertType convertType) {
		// Decodes at 1000x1000 with the decode flag set to true, unlike the sized overload below,
		// which passes false.
		this(context, mediaPath, null, _TYPE, convertType, true, 1000, 1000,
				null);
	}

	public MediaObject(String mediaPath, int _TYPE, Context context,
			MediaConvertType convertType, int widht, int height) {
		this(context, mediaPath, null, _TYPE, convertType, false, widht, height,
				null);
	}

	/**
	 * Return extension for png and jpeg filetype
	 * 
	 * @return
	 */
	private String getExtension() {
		// Only PNG gives ".png"; null and every other type give ".jpeg".
		if (mImageConvertType != null
				&& mImageConvertType == MediaConvertType.PNG)
			return ".png";
		return ".jpeg";
	}

	/**
	 * Return image type of bitmap
	 * 
	 * @return
	 */
	public MediaConvertType getImageConvertType() {
		return mImageConvertType;
	}

	/**
	 * @param mImageConvertType
	 *            to set
	 */
	public void setImageConvertType(MediaConvertType mImageConvertType) {
		this.mImageConvertType = mImageConvertType;
	}

	/**
	 * Return media path
	 * 
	 * @return
	 */
	public String getMediaPath() {
		return mediaPath;
	}

	/**
	 * set Media path for media files
	 * 
	 * @param mediaPath
	 */
	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	/**
	 * Return media name
	 * 
	 * @return
	 */
	public String getMediaName() {
		return mediaName;
	}

	/**
	 * set meda name for image
	 * 
	 * @param mediaName
	 */
	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	/**
	 * Return media type
	 * 
	 * @return
	 */
	public MEDIA_TYPE getMediaType() {
		return mediaType;
	}

	/**
	 * set media type for media
	 * 
	 * @param mediaType
	 */
	public void setMediaType(MEDIA_TYPE mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * Return image bitmap
	 * 
	 * @return
	 */
	public Bitmap getImageSelf() {
		return imageSelf;
	}

	/**
	 * set bitmap image
	 * 
	 * @param imageSelf
	 */
	public void setImageSelf(Bitmap imageSelf) {
		this.imageSelf = imageSelf;
	}

	public Bitmap getThumbImage() {

		// Recomputed on each call from the stored Bitmap, bounded to 200x200; nothing is cached.
		return ImageUtils.decodeSampledBitmap(imageSelf, null, 200, 200, null);
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getMediaCreationDate() {
		// Either the supplied string, the reformatted EXIF or current date, raw EXIF text, or
		// null, depending on which path the constructor took.
		return this.creationDate;
	}

}
