/*
 * Exercises the media album under Robolectric: before each test an empty photo and an empty video
 * are written into the app's media folders, then each test opens the album as the review entry
 * does and works its list, selection bar and delete dialog. Every helper that acts idles the main
 * looper afterwards, so posted work such as list refreshes is done before the next assertion. The
 * expected counts of 2 assume these two files are the only media present.
 */
package cn.com.syretix.anyscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.com.syretix.anyscope.activities.GlideEngine;
import cn.com.syretix.anyscope.activities.MediaListActivity;
import cn.com.syretix.anyscope.easyphoto.EasyPhotos;
import syretix.common.Utilities;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private File photo;
    private File video;

    @Before
    public void putMedia() throws Exception {
        // Utilities creates the folders when missing, so these streams can open; empty files are
        // enough for the list to show them.
        photo = new File(Utilities.getPhotoDirPath(), "IMG_1.jpg");
        video = new File(Utilities.getVideoDirPath(), "VID_1.mp4");
        new FileOutputStream(photo).close();
        new FileOutputStream(video).close();
    }

    /** The album as every review entry opens it. */
    private static Activity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // EasyPhotos starts the album from a bare host, and the captured intent is replayed into
        // MediaListActivity, so the album gets whatever extras EasyPhotos put in, here with video
        // on and a limit of 9999.
        EasyPhotos.createAlbum(host, false, GlideEngine.getInstance()).setVideo(true).setCount(9999).start(101);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        return Robolectric.buildActivity(MediaListActivity.class, started.intent).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity a, int position) {
        ListView list = a.findViewById(R.id.media_list_listView);
        // With a null view and the row id equal to the position, the list's item click handling
        // sees row 0 or 1 as touched.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String selection(Activity a) {
        return ((TextView) a.findViewById(R.id.media_selection_textView)).getText().toString();
    }

    private static int listed(Activity a) {
        return ((ListView) a.findViewById(R.id.media_list_listView)).getAdapter().getCount();
    }

    private static void answerDelete(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumListsPhotosAndVideos() {
        Activity list = open();
        assertEquals(2, listed(list));
        assertEquals(View.GONE, list.findViewById(R.id.media_list_empty_textView).getVisibility());
    }

    // The only test that opens a file: FileProvider keeps the first run's storage root for good.
    @Test
    public void tapOpensTheFileInAViewer() {
        Activity a = open();
        ListView list = a.findViewById(R.id.media_list_listView);
        // Row order is not fixed, so adapter item 0 is compared with the video File: if equal, the
        // video is row 0 and the photo row 1, otherwise the reverse.
        int videoAt = video.equals(list.getAdapter().getItem(0)) ? 0 : 1;
        tap(a, videoAt);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        tap(a, 1 - videoAt);
        assertEquals("image/*", shadowOf(a).getNextStartedActivity().getType());
    }

    @Test
    public void selectAllTogglesAndConfirmedDeleteRemovesTheFiles() {
        Activity a = open();
        ImageButton selectAll = a.findViewById(R.id.media_select_all_button);
        // The second child of the button's parent serves as its label, hidden until selection mode
        // is on.
        View word = ((ViewGroup) selectAll.getParent()).getChildAt(1);
        assertFalse(word.isShown());
        click(a, R.id.media_select_button);
        assertTrue(word.isShown());
        click(a, R.id.media_select_all_button);
        assertEquals("2", selection(a));
        // Drawables loaded from one resource share a constant state while each getDrawable object
        // differs, so the states are compared.
        assertEquals(ContextCompat.getDrawable(a, R.mipmap.media_selectall_h).getConstantState(),
                selectAll.getDrawable().getConstantState());
        click(a, R.id.media_select_all_button);
        assertEquals("0", selection(a));
        assertEquals(ContextCompat.getDrawable(a, R.mipmap.media_selectall).getConstantState(),
                selectAll.getDrawable().getConstantState());

        // Selecting all a third time marks both files again before delete.
        click(a, R.id.media_select_all_button);
        click(a, R.id.media_delete_button);
        answerDelete(DialogInterface.BUTTON_POSITIVE);
        assertFalse(photo.exists());
        assertFalse(video.exists());
        assertEquals(0, listed(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.media_list_empty_textView).getVisibility());
    }

    @Test
    public void cancelledDeleteKeepsTheFilesAndBackLeaves() {
        Activity a = open();
        click(a, R.id.media_select_button);
        // Only one row is marked; cancelling must still keep both files and both rows.
        tap(a, 0);
        click(a, R.id.media_delete_button);
        answerDelete(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(photo.exists() && video.exists());
        assertEquals(2, listed(a));
        click(a, R.id.media_back_button);
        assertTrue(a.isFinishing());
    }
}
