package app.calroren.photoframes.loveheartphotoframe;

import android.app.Activity;

import java.util.ArrayList;

public class DisplayYourWorkActivity extends Activity {
    public static ArrayList<String> imagePaths = new ArrayList<>();
}
