/*
 * Stand-in for the city's local KML module (com.google.maps.liblocal, served by no registry):
 * hands on to android-maps-utils' KML layer, which parses the file and draws it on the map.
 */
package com.google.maps.liblocal.kml;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class KmlLayer extends com.google.maps.android.data.kml.KmlLayer {
    public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException {
        super(map, stream, context);
    }
}
