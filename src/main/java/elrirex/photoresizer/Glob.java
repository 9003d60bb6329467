/*
 * Process-wide static state shared between activities; both values stay zero until first set.
 */
package elrirex.photoresizer;

/**
 * The output size in pixels: save_image sets it, Imagesize.saveJpeg reads it.
 */
public class Glob {
    public static int width, height;
}
