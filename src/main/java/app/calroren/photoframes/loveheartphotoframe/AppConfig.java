/*
 * Static fields shared by the screens: one screen writes a choice and the next reads it. The
 * values live only as long as the process.
 */
package app.calroren.photoframes.loveheartphotoframe;

/**
 * What the user picked on the way to an editor (frame type, tab, frame, sticker pack, sticker)
 * and the screen size the splash measured.
 */
public class AppConfig {
    public static int screenWidth, screenHeight;
    // The chosen frame type: its multi_apps_id names its folders, title and packageName go to
    // the server.
    public static String frameCategory, title, packageName;
    // "0" frames, "1" backgrounds; sent as frame_type.
    public static String selectedTab = "0";
    public static String selectedFramePath, selectedFrame;
    public static String stickerPackId, stickerPackage, stickerPackName, selectedStickerPath;
    public static int stickerTotal;
}
