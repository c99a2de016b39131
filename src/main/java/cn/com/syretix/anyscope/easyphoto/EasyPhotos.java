package cn.com.syretix.anyscope.easyphoto;

import android.app.Activity;
import android.content.Intent;

import cn.com.syretix.anyscope.activities.GlideEngine;
import cn.com.syretix.anyscope.activities.MediaListActivity;

/**
 * Builder that opens MediaListActivity. createAlbum(...).setVideo(..).setCount(..).start(requestCode)
 */
public class EasyPhotos {
    public static final String EXTRA_VIDEO = "video";
    public static final String EXTRA_COUNT = "count";

    /**
     * The engine the list draws its thumbnails with; createAlbum replaces it with the caller's.
     */
    public static GlideEngine imageEngine = GlideEngine.getInstance();

    private Activity activity;
    private boolean video = false;
    private int count = 1;

    private EasyPhotos(Activity activity) {
        this.activity = activity;
    }

    // isShowCamera: the list has no camera entry, so it is not used.
    public static EasyPhotos createAlbum(Activity activity, boolean isShowCamera, GlideEngine engine) {
        imageEngine = engine;
        return new EasyPhotos(activity);
    }

    public EasyPhotos setVideo(boolean video) {
        this.video = video;
        return this;
    }

    public EasyPhotos setCount(int count) {
        this.count = count;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(activity, MediaListActivity.class);
        intent.putExtra(EXTRA_VIDEO, video);
        intent.putExtra(EXTRA_COUNT, count);
        activity.startActivityForResult(intent, requestCode);
    }
}
