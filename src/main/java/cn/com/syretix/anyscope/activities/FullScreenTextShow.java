/*
 * Shows a title and a body text in one layout; the views are looked up in onCreate, so subclasses
 * call setTile and setText only after super.onCreate.
 */
package cn.com.syretix.anyscope.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import cn.com.syretix.anyscope.R;

/**
 * A screen with a title and a scrolling text; subclasses fill both after onCreate.
 */
public class FullScreenTextShow extends AppCompatActivity {
    private TextView titleTextView;
    private TextView textTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_text_show);
        titleTextView = (TextView) findViewById(R.id.full_screen_text_title);
        textTextView = (TextView) findViewById(R.id.full_screen_text_text);
    }

    /**
     * Needs onCreate to have run first, since the view fields are null until then.
     */
    public void setTile(String title) {
        titleTextView.setText(title);
    }

    public void setText(String text) {
        textTextView.setText(text);
    }
}
