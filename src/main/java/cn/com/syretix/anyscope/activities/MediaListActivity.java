/*
 * Builds one list of the files found in the photo folder and, when the intent's video extra is
 * true, the video folder, and shows it through an ArrayAdapter backed by that same list. List
 * positions are therefore indices into mediaFiles, which onItemClick and deleteCheckedFiles rely
 * on. setSelectMode switches the ListView between no choice and multiple choice, and
 * updateSelection keeps the counter and the select-all icon in step with the checked count. Taps
 * and select all both keep the checked count at or below maxCount.
 */
package cn.com.syretix.anyscope.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.easyphoto.EasyPhotos;
import syretix.common.Utilities;

/**
 * The album: photos (and videos when asked) of the app's media folders. A tap opens a file in a
 * viewer; in selection mode taps mark files, which delete removes after a confirmation.
 */
public class MediaListActivity extends AppCompatActivity {
    private String TAG = "MediaListActivity";

    ImageButton mBackButton;
    ImageButton mSelectButton;
    ImageButton mSelectAllButton;
    ImageButton mDeleteButton;
    TextView mSelectionTextView;
    ListView mMediaListView;
    TextView listEmptyTextView;
    Drawable selectAllNormalDrawble;
    Drawable selectAllHighlightDrawble;
    String confirmMessage;
    String deleteText;
    String cancelText;

    /**
     * Photos first, then videos; shared with the adapter, so its order is the list order and
     * removals here show up after the next notifyDataSetChanged.
     */
    private List<File> mediaFiles = new ArrayList<>();
    private ArrayAdapter<File> adapter;
    private int maxCount;
    private boolean selectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        ButterKnife.bind(this);

        // Without the count extra only one file can be marked; ControlPanelActivitysdl asks for
        // 9999.
        maxCount = getIntent().getIntExtra(EasyPhotos.EXTRA_COUNT, 1);
        addFiles(Utilities.getPhotoDirPath());
        if (getIntent().getBooleanExtra(EasyPhotos.EXTRA_VIDEO, false)) {
            addFiles(Utilities.getVideoDirPath());
        }
        Log.e(TAG, "files " + mediaFiles.size());

        adapter = new ArrayAdapter<File>(this, R.layout.item_media_list, mediaFiles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_media_list, parent, false);
                File file = getItem(position);
                ((TextView) view.findViewById(R.id.media_item_textView)).setText(file.getName());
                // Out of selection mode the list leaves an earlier mark on the view; clear it here.
                view.setActivated(mMediaListView.isItemChecked(position));
                EasyPhotos.imageEngine.loadPhoto(MediaListActivity.this, file.getPath(),
                        (ImageView) view.findViewById(R.id.media_item_imageView));
                return view;
            }
        };
        mMediaListView.setEmptyView(listEmptyTextView);
        mMediaListView.setAdapter(adapter);
        setSelectMode(false);
    }

    /**
     * listFiles gives null for a missing or unreadable folder, which adds nothing; subfolders are
     * skipped and files keep the order listFiles returns.
     */
    private void addFiles(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) mediaFiles.add(file);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.media_back_button:
                finish();
                break;
            case R.id.media_select_button:
                setSelectMode(!selectMode);
                break;
            case R.id.media_select_all_button:
                // Select all toggles: with 5 files and maxCount 3, 2 checked means 2 < 3, so
                // positions 0 to 2 get checked; with 3 checked the test fails and every mark is
                // cleared.
                boolean markAll = mMediaListView.getCheckedItemCount() < Math.min(adapter.getCount(), maxCount);
                for (int i = 0; i < adapter.getCount(); i++) {
                    mMediaListView.setItemChecked(i, markAll && i < maxCount);
                }
                updateSelection();
                break;
            case R.id.media_delete_button:
                // With nothing checked no dialog is shown.
                if (mMediaListView.getCheckedItemCount() == 0) break;
                new AlertDialog.Builder(this)
                        .setMessage(confirmMessage)
                        .setPositiveButton(deleteText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCheckedFiles();
                            }
                        })
                        .setNegativeButton(cancelText, null)
                        .show();
                break;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectMode) {
            // The list has already toggled the item; a mark over the limit is taken back.
            if (mMediaListView.getCheckedItemCount() > maxCount) {
                mMediaListView.setItemChecked(position, false);
            }
            updateSelection();
            return;
        }
        File file = mediaFiles.get(position);
        boolean isVideo = file.getParent().equals(Utilities.getVideoDirPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The content URI uses the package name plus .fileprovider as authority, and the read
        // grant lets the chosen viewer open it.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                isVideo ? "video/*" : "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void setSelectMode(boolean on) {
        selectMode = on;
        // Clearing first means a mode change never carries old marks over.
        mMediaListView.clearChoices();
        mMediaListView.setChoiceMode(on ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        int visibility = on ? View.VISIBLE : View.GONE;
        // The button's frame also holds its word, which shows and hides with it.
        ((View) mSelectAllButton.getParent()).setVisibility(visibility);
        mDeleteButton.setVisibility(visibility);
        mSelectionTextView.setVisibility(visibility);
        // Redraws every row so getView resets each view's activated look.
        adapter.notifyDataSetChanged();
        updateSelection();
    }

    private void updateSelection() {
        int checked = mMediaListView.getCheckedItemCount();
        mSelectionTextView.setText(String.valueOf(checked));
        // Highlighted only when all that can be marked are marked; with an empty list the minimum
        // is 0, and checked > 0 keeps the icon normal.
        mSelectAllButton.setImageDrawable(checked > 0 && checked == Math.min(adapter.getCount(), maxCount)
                ? selectAllHighlightDrawble : selectAllNormalDrawble);
    }

    private void deleteCheckedFiles() {
        SparseBooleanArray checked = mMediaListView.getCheckedItemPositions();
        List<File> deleted = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {
            // The sparse array can keep positions whose mark was taken back, with value false;
            // those are skipped.
            if (!checked.valueAt(i)) continue;
            File file = mediaFiles.get(checked.keyAt(i));
            if (file.delete()) {
                deleted.add(file);
            } else {
                Log.e(TAG, "delete failed " + file);
            }
        }
        // Removed only after the loop, so the positions read above still index the right files;
        // files whose delete failed stay listed.
        mediaFiles.removeAll(deleted);
        setSelectMode(false);
    }
}
