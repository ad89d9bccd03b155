// Stand-in for the emulator's game screen (the emulator is not rebuilt): it shows the game it was handed.
package fr.mydedibox.libafba.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class Main extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		File game = new File(extras.getString("roms"), extras.getString("rom") + ".zip");
		TextView text = new TextView(this);
		text.setText(game.exists() ? "游戏：" + game : "找不到游戏：" + game);
		setContentView(text);
	}
}
