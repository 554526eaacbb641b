package com.my.city.app.circularlist;

/**
 * The screen's density and size, kept by MainActivity when it starts.
 */
public class Global {
    public static float density = 1;
    public static int screenWidth;
    public static int screenHeight;
}
