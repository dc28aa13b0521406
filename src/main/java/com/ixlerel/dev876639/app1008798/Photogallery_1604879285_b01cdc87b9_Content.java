/*
 * Shows a fixed set of photos, packaged as app assets, in a swipeable pager with one fragment per
 * page, and lets the user toggle captions, share the current photo or set it as wallpaper. Paths,
 * titles and captions come from three parallel string-array resources indexed by page position.
 * The adapter builds each page from them and keeps weak references to live pages so that a caption
 * toggle can reach pages that already exist. Caption visibility is one activity-level flag, saved
 * across recreation and pushed into pages on scroll, on selection and on toggle. Wallpaper
 * requests pass a storage permission check, then either write the asset stream directly or export
 * it to public pictures and offer a "set as" chooser.
 */
package com.ixlerel.dev876639.app1008798;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Displays the gallery's photos one per page; the page change callbacks below keep caption visibility in
 * step with the pages.
 */
public class Photogallery_1604879285_b01cdc87b9_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared across all instances; isParentReachable asks it whether the current design is
     * "material".
     */
    private static AndromoActivity.ActivityHelper themeChecker = new AndromoActivity.ActivityHelper();
    PhotoPagerAdapter pagerAdapter;
    /**
     * Set to 2 on each wallpaper request so that the rationale dialog's positive button requests
     * the permission with the same code that onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;
    PhotoViewPager pager;
    int selectedIndex = -1;
    /**
     * While true, onCreate opens on the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once, when the activity is constructed; it gates the menu entries and both
     * wallpaper paths.
     */
    private boolean wallpaperEnabled = !WallpaperPolicy.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Raised just before a direct WallpaperManager.setStream and lowered on failure or after the
     * toast, so only wallpaper changes started here produce the success message.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Starting value only; onCreate and onRestoreInstanceState overwrite it from saved state, and
     * the captions menu item flips it.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Assigned in onCreate and handed to every page fragment that getItem creates.
     */
    private ThumbnailLoader thumbnailLoader = null;

    /**
     * Registered for ACTION_WALLPAPER_CHANGED, which also fires for wallpaper changes made by
     * other apps.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            // The pending flag filters out wallpaper changes this activity did not start, so those
            // produce no toast.
            if (Photogallery_1604879285_b01cdc87b9_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Photogallery_1604879285_b01cdc87b9_Content.this.wallpaperSetPending = false;
            }
        }
    }

    /**
     * The page count is the length of the photo files array. fragmentCache maps each position to a
     * weak reference to the last fragment instantiated there, so the caption toggle can reach live
     * pages without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * The titles and captions arrays must have an entry for every index of the files array,
         * because all three are read at the same position. For example, position 2 yields the
         * asset path "Photogallery_1604879285_b01cdc87b9/gallery_1/" + photoFiles[2]. The current
         * captionsVisible is passed in, so a newly created page starts in the current caption
         * state.
         */
        public final Fragment getItem(int position) {
            Resources res = Photogallery_1604879285_b01cdc87b9_Content.this.getResources();
            if (res == null) {
                return null;
            }
            String[] photoFiles = res.getStringArray(R.array.Photogallery_1604879285_b01cdc87b9_photo_files);
            String[] photoTitles = res.getStringArray(R.array.Photogallery_1604879285_b01cdc87b9_photo_titles);
            String[] photoCaptions = res.getStringArray(R.array.Photogallery_1604879285_b01cdc87b9_photo_captions);
            return (photoFiles == null || photoTitles == null || photoCaptions == null) ? null : PhotoViewerFragment.newInstance("Photogallery_1604879285_b01cdc87b9/gallery_1/" + photoFiles[position], photoTitles[position], photoCaptions[position], Photogallery_1604879285_b01cdc87b9_Content.this.captionsVisible, Photogallery_1604879285_b01cdc87b9_Content.this.thumbnailLoader);
        }

        public final int getCount() {
            // Reads the resource array again on each call instead of caching its length.
            return Photogallery_1604879285_b01cdc87b9_Content.this.getResources().getStringArray(R.array.Photogallery_1604879285_b01cdc87b9_photo_files).length;
        }

        /**
         * super returns the fragment already attached at this position or creates one through
         * getItem. Either way the cache entry is renewed to point at the fragment that is actually
         * in use.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;
                WeakReference<Fragment> refFrag = this.fragmentCache.get(position);
                if (refFrag != null) {
                    // Clears the previous reference before it is replaced, so nothing still
                    // holding it can reach a stale fragment.
                    refFrag.clear();
                }
                this.fragmentCache.put(position, new WeakReference<Fragment>(frag));
            }
            return obj;
        }

        /**
         * Only the reference is cleared and the map key stays, so later lookups of this position
         * return a reference whose get() is null; the caption toggle loop skips those entries.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> refFrag = this.fragmentCache.get(position);
            if (refFrag != null) {
                refFrag.clear();
            }
        }
    }

    /**
     * Has three outcomes. If the permission is already granted, the wallpaper is set at once from
     * the current page. If the system asks for a rationale, a dialog is shown and only its OK
     * button requests the permission. Otherwise the permission is requested directly, and
     * onRequestPermissionsResult continues the flow.
     */
    private void requestWallpaperPermission() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive button requests the permission; any other choice
                        // drops the request.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Photogallery_1604879285_b01cdc87b9_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Photogallery_1604879285_b01cdc87b9_Content.this.permissionRequestCode);
                                return;
                            default:
                                return;
                        }
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        // Runs only on the already-granted path; the other paths resume through
        // onRequestPermissionsResult.
        setWallpaper(this.pager.getCurrentItem());
    }

    /**
     * Positions outside 0..count-1 are ignored. For example, when onPageScrolled fires on the last
     * page it also passes position + 1 == count, and that call does nothing.
     */
    private void updateCaption(int position, boolean visible, boolean animate) {
        PhotoViewerFragment frag;
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            // Goes through instantiateItem instead of the weak cache, so a page that does not
            // exist yet can be created here. This also keeps the cache current.
            frag = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (frag != null) {
                frag.setCaptionVisible(visible, animate);
            }
        }
    }

    // Looks up the media store entry for the file, inserting one if the file exists but is not indexed yet.
    private static Uri insertMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Looks for a media store row whose DATA column equals the file's absolute path and reads
        // only its _ID.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filePath}, null);
        int id;
        // When there is no cursor or no matching row, a new row holding only the DATA path is
        // inserted, and only if the file exists on disk; otherwise the method returns null.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null;
        }
        id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
        cursor.close();
        // For example, a row with _ID 42 becomes EXTERNAL_CONTENT_URI followed by "/42".
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    // Appends a counter to the file name until no file of that name exists in the directory.
    private static String uniqueFileUri(String sDir, String sFilename, String sExt) {
        // For example, with "wallpaper" and ".jpg" in a directory that already holds wallpaper.jpg
        // and wallpaper1.jpg, the loop stops at wallpaper2.jpg.
        String sFullname = sFilename + sExt;
        File fileFullname = new File(sDir, sFullname);
        int attempt = 0;
        while (fileFullname.exists()) {
            attempt++;
            sFullname = sFilename + attempt + sExt;
            fileFullname = new File(sDir, sFullname);
        }
        return "file://" + sDir + File.separator + sFullname;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1604879285_b01cdc87b9_activity_title);
        // The caption state must be settled before the adapter is attached, because getItem reads
        // it when pages are built. A saved state without the key defaults to visible.
        this.captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsEnabled;
        this.thumbnailLoader = ThumbnailLoader.getInstance(this);
        IntentFilter wallpaperReceiverFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(this.wallpaperReceiver, wallpaperReceiverFilter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages; at a display density of 2.0 that is
        // 32 pixels.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            Bundle bundle = getIntent().getExtras();
            // This local shadows the field of the same name. A value of -1 means no extra was
            // given, and the pager stays on page 0.
            int selectedIndex = bundle != null ? bundle.getInt("index_position", -1) : -1;
            if (selectedIndex != -1) {
                // Jumps without a smooth scroll, so the pager opens directly on the requested
                // photo.
                this.pager.setCurrentItem(selectedIndex, false);
            }
        }
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Uses the same "CaptionState" key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same default of true as onCreate when the key is missing.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the same content banner as onCreate.
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, both the page being left and the page coming in are on screen, so both
        // get the current caption state, without animation.
        updateCaption(position, this.captionsVisible, false);
        updateCaption(position + 1, this.captionsVisible, false);
    }

    public final void onPageSelected(int position) {
        this.pager.pendingAnimation = null;
        // Selection re-applies the state to the settled page in case it was created without the
        // latest value.
        updateCaption(position, this.captionsVisible, false);
    }

    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Entries are told apart by group id (1 for wallpaper, 3 for share) while every item id is 0,
     * so onContextItemSelected must dispatch on the group.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * The inflated menu has its disabled items removed. The share item is then added in code with
     * id R.id.share, which onOptionsItemSelected matches, and is always shown as an action.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    // Copies the photo asset into the public pictures folder and asks the media scanner to index it.
    private Uri exportPhotoToPictures(int position, boolean isWallpaper) {
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri uriSrc = Uri.parse(photoPath);
            if (uriSrc != null) {
                String filename = uriSrc.getLastPathSegment();
                // The extension runs from the last dot, for example ".png" for "sunset.png".
                String extension = filename.substring(filename.lastIndexOf("."));
                // For wallpaper, the base name is replaced by "wallpaper" but the extension is
                // kept, so repeated exports become wallpaper.png, wallpaper1.png and so on. Other
                // exports keep the asset's own name.
                if (isWallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    extension = ".jpg";
                }
                File storageDir;
                // API 8 and later use the public pictures directory; earlier builds assemble the
                // same kind of path under the external storage root. Both place files in a fixed
                // subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "king von all songs");
                } else {
                    storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "king von all songs");
                }
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }
                String sDestUri = storageDir.getAbsolutePath();
                if (sDestUri != null) {
                    sDestUri = uniqueFileUri(sDestUri, filename, extension);
                }
                Uri uriDest = null;
                File fileDest = null;
                if (sDestUri != null) {
                    uriDest = Uri.parse(sDestUri);
                    if (uriDest != null) {
                        fileDest = new File(uriDest.getPath());
                    }
                }
                if (fileDest != null) {
                    try {
                        // The asset is opened as a file descriptor and copied. The media scanner
                        // broadcast then lets gallery apps see the new file. An IOException is
                        // only logged here.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), fileDest);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriDest));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return uriDest;
            }
        }
        return null;
    }

    /**
     * Copies in 8 KB chunks until read returns -1. The return inside the loop still runs the
     * finally block, so both streams are closed. Read and close failures are logged and then
     * rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetfile, File destination) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buff = new byte[8192];
            is = new BufferedInputStream(assetfile.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destination));
            while (true) {
                int actual = is.read(buff);
                if (actual != -1) {
                    os.write(buff, 0, actual);
                } else {
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, which tells them apart by the which argument.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 matches requestWallpaperPermission. On a grant, the wallpaper is set from the
            // page showing now, not necessarily the page that was showing when the request was
            // made; a denial ends the flow without a message.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(this.pager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    // Copies the asset into private storage so it can be shared through the file provider.
    private Intent createShareIntent(int position) {
        if (!this.shareEnabled) {
            return null;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        String imgPathAndName = getPhotoPath(position);
        if (imgPathAndName != "") {
            String ext = imgPathAndName.substring(imgPathAndName.lastIndexOf("."));
            // The copy is named from the current time in milliseconds plus the asset's extension,
            // for example "<millis>.png", in the app's private files directory.
            String copyFilename = System.currentTimeMillis() + ext;
            File copyFile = new File(getFilesDir(), copyFilename);
            try {
                InputStream in = getAssets().open(imgPathAndName);
                byte[] buf = new byte[1024];
                OutputStream out = new FileOutputStream(copyFile);
                while (true) {
                    int len = in.read(buf, 0, buf.length);
                    if (len <= 0) {
                        break;
                    }
                    out.write(buf, 0, len);
                }
                out.close();
                in.close();
                // Builds a content URI with the authority "<package name>.provider". The read
                // grant flag lets the receiving app open that URI.
                Uri uriToImage = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", copyFile);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                // Any exception during the copy or URI creation leads to null, and the callers
                // then start no share.
                return shareIntent;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled share_using. A null from createShareIntent is
     * passed on, so callers skip startActivity.
     */
    private Intent createShareChooser(int position) {
        if (!this.shareEnabled) {
            return null;
        }
        Intent shareIntent = createShareIntent(position);
        if (shareIntent != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.captions) {
            switch (itemId) {
                case R.id.set_as_wallpaper:
                    requestWallpaperPermission();
                    return true;
                case R.id.share:
                    Intent chooser = createShareChooser(this.pager.getCurrentItem());
                    if (chooser != null) {
                        startActivity(chooser);
                    }
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        // Flips the shared flag. The current page animates, and every other live page in the weak
        // cache switches without animation. Pages created later pick up the flag through getItem.
        this.captionsVisible = !this.captionsVisible;
        int activePos = this.pager.getCurrentItem();
        updateCaption(activePos, this.captionsVisible, true);
        for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
            Fragment frag = null;
            WeakReference<Fragment> refFrag = this.pagerAdapter.fragmentCache.get(i);
            if (refFrag != null) {
                frag = refFrag.get();
            }
            PhotoViewerFragment fragment = (PhotoViewerFragment) frag;
            // Skips the active page, which was already updated with animation, and skips cleared
            // or missing references.
            if (!(i == activePos || fragment == null)) {
                fragment.setCaptionVisible(this.captionsVisible, false);
            }
        }
        return true;
    }

    private String getPhotoPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1604879285_b01cdc87b9_photo_files);
        // Returns "" for an out-of-range position or an empty entry, and callers test for ""
        // before using the path. For example, position 0 gives
        // "Photogallery_1604879285_b01cdc87b9/gallery_1/" + photoFiles[0].
        return (position < 0 || position >= photoFiles.length || photoFiles[position] == "") ? "" : "Photogallery_1604879285_b01cdc87b9/gallery_1/" + photoFiles[position];
    }

    private void setWallpaper(int position) {
        if (this.wallpaperEnabled) {
            // The stream is written directly only below Gingerbread, and only when
            // WallpaperSupport reports no "set as" support; all other cases go through setPhotoAs
            // and the chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAs()) {
                String imagePath = getPhotoPath(position);
                if (imagePath != "") {
                    try {
                        // Raised before setStream so that the wallpaper-changed broadcast produces
                        // the success toast; lowered again if the asset cannot be read or written.
                        this.wallpaperSetPending = true;
                        InputStream stream = getResources().getAssets().open(imagePath);
                        WallpaperManager.getInstance(this).setStream(stream);
                        stream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            setPhotoAs(position);
        }
    }

    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        // Maps the two unpinned detail styles to their pinned counterparts; any other style is
        // returned unchanged.
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    /**
     * Exports the asset under the "wallpaper" name, finds or creates its media store entry, and
     * offers an ACTION_ATTACH_DATA chooser for that URI. If no activity can handle it,
     * WallpaperSupport's fallback is shown when available; otherwise the asset stream is written
     * straight to the wallpaper.
     */
    private void setPhotoAs(int position) {
        if (this.wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                Uri exportedUri = exportPhotoToPictures(position, this.wallpaperEnabled);
                Uri uri = insertMediaUri(this, new File(exportedUri.getPath()));
                if (uri != null) {
                    Intent wallIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallIntent.setDataAndType(uri, "image/*");
                    wallIntent.putExtra("mimeType", "image/*");
                    wallIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    wallIntent = Intent.createChooser(wallIntent, getString(R.string.set_as_chooser_title));
                    // The chooser is started in a new task with read and write grants on the media
                    // URI.
                    wallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(wallIntent);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasWallpaperFallback()) {
                            WallpaperSupport.showWallpaperFallback(this);
                            return;
                        }
                        // No app handles "set as": set the wallpaper directly from the asset.
                        try {
                            if (photoPath != "") {
                                try {
                                    this.wallpaperSetPending = true;
                                    InputStream stream = getResources().getAssets().open(photoPath);
                                    WallpaperManager.getInstance(this).setStream(stream);
                                    stream.close();
                                    getActivityTitleForAnalytics();
                                } catch (IOException e2) {
                                    this.wallpaperSetPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e3) {
                        }
                    }
                }
            }
        }
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        // Reachable only when the helper reports the "material" design for this activity.
        return themeChecker.isDesign(this, "material");
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1604879285_b01cdc87b9_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    public boolean onContextItemSelected(MenuItem item) {
        int activePos = this.pager.getCurrentItem();
        // Dispatches on group ids 1 and 3 set in onCreateContextMenu; group 2 is consumed with no
        // action.
        if (activePos != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        requestWallpaperPermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (this.shareEnabled) {
                        Intent chooser = createShareChooser(activePos);
                        if (chooser != null) {
                            startActivity(chooser);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }
}
