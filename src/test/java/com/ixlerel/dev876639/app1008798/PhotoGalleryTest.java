/*
 * Robolectric tests of the photo gallery grid and its pager viewer. They cover thumbnails decoded
 * from assets, taps opening the viewer at an index, sharing, setting a photo as wallpaper behind
 * the write-storage permission, and caption visibility that survives recreation. Media stands in
 * for MediaStore with an in-memory path list, so a wallpaper copy can be traced from its
 * ATTACH_DATA URI back to its file. Helpers build each activity, drain the main looper, poll for
 * background image loads and drive context and options menus directly. Intents are read from
 * Robolectric's started-activity queue, and each getNextStartedActivity call consumes one.
 */
package com.ixlerel.dev876639.app1008798;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {
    static final String DIR = "Photogallery_1604879285_b01cdc87b9/gallery_1/";
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task queued on the main looper; tests call it after actions whose effects are
     * posted rather than applied at once.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the looper each round so work handed
     * back to the main thread can run. The final assertTrue fails the test if the condition never
     * held.
     */
    static void waitFor(BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 500 && !ok.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(ok.getAsBoolean());
    }

    /**
     * Builds the menu a long press would show, without any touch; the tests pick item 0 for
     * wallpaper and item 1 for share.
     */
    static ContextMenu menuOf(View v) {
        ContextMenuBuilder menu = new ContextMenuBuilder(v.getContext());
        v.createContextMenu(menu);
        return menu;
    }

    Photogallery_1604879285_b01cdc87b9 grid() {
        Photogallery_1604879285_b01cdc87b9 a = Robolectric.buildActivity(Photogallery_1604879285_b01cdc87b9.class,
                new Intent(app, Photogallery_1604879285_b01cdc87b9.class)).setup().get();
        idle();
        return a;
    }

    static View cell(Photogallery_1604879285_b01cdc87b9 a, int position) {
        // Returns null for a position with no laid-out holder; callers use only 0 to 2, which the
        // grid shows.
        return a.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void gridShowsTitleAndOneDecodedThumbnailPerIndexFile() throws Exception {
        Photogallery_1604879285_b01cdc87b9 a = grid();
        assertEquals("Photo Gallery", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        RecyclerView rv = a.recyclerView;
        assertEquals(3, rv.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumb = cell(a, i).findViewById(R.id.thumbnail);
            waitFor(() -> thumb.getDrawable() != null);
            Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
            // The sizes are compared as one string so a failure shows both dimensions at once.
            assertEquals(240 + "x" + 160, bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }

    @Test
    public void tapOnThumbnailStartsViewerAtThatPhoto() {
        Photogallery_1604879285_b01cdc87b9 a = grid();
        cell(a, 2).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Photogallery_1604879285_b01cdc87b9_Content.class.getName(), started.getComponent().getClassName());
        // index_position is the same extra that viewer() passes to open at a given page.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    static byte[] read(InputStream in) throws Exception {
        return FileAssetProviderTest.read(in);
    }

    static Intent target(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Fails unless the intent is a chooser, then returns the intent it wraps.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void gridShareSendsTheAssetProviderUriOfThatPhoto() throws Exception {
        Photogallery_1604879285_b01cdc87b9 a = grid();
        ContextMenu menu = menuOf(cell(a, 1));
        // A true return means the activity handled the share item.
        assertTrue(a.onContextItemSelected(menu.getItem(1)));
        Intent send = target(shadowOf(a).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the asset provider's authority plus the asset path, and reading it back
        // through the resolver must give the asset's bytes.
        assertEquals(FileAssetProviderTest.AUTHORITY + DIR + "photo_2.jpg", uri.toString());
        assertArrayEquals(read(app.getAssets().open(DIR + "photo_2.jpg")),
                read(app.getContentResolver().openInputStream(uri)));
    }

    /**
     * MediaStore as the photo screens expect it (Robolectric's own refuses a given _data path):
     * row ids are indexes into the file paths.
     */
    public static class Media extends ContentProvider {
        /**
         * A row id is a path's index here. insert always appends, so duplicate paths get new ids,
         * while query's indexOf finds the first copy.
         */
        final List<String> paths = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Only args[0] is used, as the path; where and order are ignored. The caller must request
         * exactly one column, because MatrixCursor rejects a row whose length differs from the
         * column count.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[] {paths.indexOf(args[0])});
            }
            return cursor;
        }

        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The id is the new path's index: the first insert gets 0, the second 1.
            return ContentUris.withAppendedId(uri, paths.size() - 1);
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** The file of the last ATTACH_DATA chooser's MediaStore row, checked to hold that photo. */
    static File attached(Activity a, Media media, String photo) throws Exception {
        Intent attach = target(shadowOf(a).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The read grant must be set on the attach intent itself, not only on the chooser.
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = attach.getData();
        // Stripping the id must leave exactly the external images URI; parseId then indexes paths.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.removeId(uri));
        File file = new File(media.paths.get((int) ContentUris.parseId(uri)));
        // The copy is expected in a fixed subfolder of the public Pictures directory.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "king von all songs"), file.getParentFile());
        assertArrayEquals(read(a.getAssets().open(DIR + photo)), read(new FileInputStream(file)));
        return file;
    }

    @Test
    public void gridWallpaperAsksPermissionWithRationaleAndGrantResumesIt() throws Exception {
        // The Media instance is registered under the MediaStore authority, so the activity's
        // resolver calls reach it and the test can read its paths.
        Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Photogallery_1604879285_b01cdc87b9 a = grid();
        // With the rationale flag set, a dialog must come first, and no request may be made until
        // its positive button is pressed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        a.onContextItemSelected(menuOf(cell(a, 2)).getItem(0));
        assertNull(shadowOf(a).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
        // Drops intents started so far, so the denied-result check sees only what that result
        // starts.
        shadowOf(a).clearNextStartedActivities();

        a.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(app).grantPermissions(WRITE);
        // The shadow grant and the granted result together make the activity resume the pending
        // wallpaper action for cell 2, whose asset is photo_3.jpg.
        a.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        File first = attached(a, media, "photo_3.jpg");
        assertEquals("wallpaper.jpg", first.getName());

        // Held now: no request; the next copy takes the next free name and a new row.
        a.onContextItemSelected(menuOf(cell(a, 0)).getItem(0));
        assertEquals("wallpaper1.jpg", attached(a, media, "photo_1.jpg").getName());
        // A row whose file is gone is used again for the new copy.
        first.delete();
        a.onContextItemSelected(menuOf(cell(a, 1)).getItem(0));
        assertEquals(first, attached(a, media, "photo_2.jpg"));
        // Media.insert always appends, so two rows means the third copy found the old row by
        // querying its path instead of inserting.
        assertEquals(2, media.paths.size());
    }

    @Test
    public void whereNoAppTakesSetAsThePickerElseWallpaperManagerSetsItAndToastsOnce() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Intent pick = new Intent(Intent.ACTION_SET_WALLPAPER);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "Picker";
        // Registers an activity for ACTION_SET_WALLPAPER so the package manager reports a picker.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(pick, picker);
        Photogallery_1604879285_b01cdc87b9_Content v = viewer(1).get();
        choose(v, R.id.set_as_wallpaper);
        ShadowActivity.PermissionsRequest request = shadowOf(v).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        shadowOf(v).clearNextStartedActivities();
        // With activity checking on, startActivity throws for any intent that nothing resolves, so
        // the next start succeeds only because the picker is registered.
        shadowOf(app).checkActivities(true);
        shadowOf(app).grantPermissions(WRITE);
        v.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(v).getNextStartedActivity().getAction());

        // With no picker left, the grid is expected to set the wallpaper through WallpaperManager
        // and start nothing.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(pick, "picker");
        Photogallery_1604879285_b01cdc87b9 a = grid();
        a.onContextItemSelected(menuOf(cell(a, 0)).getItem(0));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(240, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        // Two broadcasts but one expected toast, so the toast must not repeat for later changes.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    /**
     * setup drives the viewer through create, start and resume. The controller is returned so a
     * test can recreate the activity.
     */
    ActivityController<Photogallery_1604879285_b01cdc87b9_Content> viewer(int index) {
        ActivityController<Photogallery_1604879285_b01cdc87b9_Content> c = Robolectric.buildActivity(
                Photogallery_1604879285_b01cdc87b9_Content.class,
                new Intent(app, Photogallery_1604879285_b01cdc87b9_Content.class).putExtra("index_position", index)).setup();
        idle();
        return c;
    }

    /** Picks the item of the viewer's options menu, as a tap on it does. */
    static void choose(Activity a, int id) {
        assertTrue(a.onOptionsItemSelected(shadowOf(a).getOptionsMenu().findItem(id)));
    }

    static View page(Photogallery_1604879285_b01cdc87b9_Content a, int position) {
        // Needs a fragmentCache entry for the position, so callers rely on all three pages having
        // been created.
        return a.pagerAdapter.fragmentCache.get(position).get().getView();
    }

    static void assertCaptions(Photogallery_1604879285_b01cdc87b9_Content a, int visibility) {
        // All three pages are checked, not just the current one, so the caption choice must reach
        // off-screen pages too.
        for (int i = 0; i < 3; i++) {
            assertEquals(visibility, page(a, i).findViewById(R.id.caption_layout).getVisibility());
        }
    }

    @Test
    public void viewerOpensOnIndexWithTitlesAndCaptionsWhoseChoiceSurvivesRecreation() throws Exception {
        ActivityController<Photogallery_1604879285_b01cdc87b9_Content> c = viewer(1);
        Photogallery_1604879285_b01cdc87b9_Content a = c.get();
        assertEquals(1, a.pager.getCurrentItem());
        assertEquals(3, a.pagerAdapter.getCount());
        String[] titles = a.getResources().getStringArray(R.array.Photogallery_1604879285_b01cdc87b9_photo_titles);
        String[] captions = a.getResources().getStringArray(R.array.Photogallery_1604879285_b01cdc87b9_photo_captions);
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) page(a, i).findViewById(R.id.title)).getText().toString());
            assertEquals(captions[i], ((TextView) page(a, i).findViewById(R.id.caption)).getText().toString());
        }
        // Waits for page 1's photo to load before checking captions.
        waitFor(() -> ((ImageView) page(a, 1).findViewById(R.id.photo)).getDrawable() != null);
        assertCaptions(a, View.VISIBLE);

        choose(a, R.id.captions);
        assertCaptions(a, View.INVISIBLE);
        // recreate destroys the activity and builds it again from its saved state. The page index
        // and hidden captions must come back, and the captions item must then still switch them
        // on.
        c.recreate();
        idle();
        assertEquals(1, c.get().pager.getCurrentItem());
        assertCaptions(c.get(), View.INVISIBLE);
        choose(c.get(), R.id.captions);
        assertCaptions(c.get(), View.VISIBLE);
    }

    @Test
    public void viewerShareCopiesThePhotoAndGrantsReadOnItsFileProviderUri() throws Exception {
        Photogallery_1604879285_b01cdc87b9_Content a = viewer(2).get();
        choose(a, R.id.share);
        // Item 1 of the photo's context menu must share just as the options item does; the loop
        // reads both queued intents in order.
        a.onContextItemSelected(menuOf(page(a, 2).findViewById(R.id.photo)).getItem(1));
        for (int i = 0; i < 2; i++) {
            Intent send = target(shadowOf(a).getNextStartedActivity());
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The authority is the package name plus .provider, which differs from the asset
            // provider's authority.
            assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
            assertArrayEquals(read(app.getAssets().open(DIR + "photo_3.jpg")),
                    read(app.getContentResolver().openInputStream(uri)));
        }
        // Where the copy cannot be written, nothing is shared
        File files = a.getFilesDir();
        for (File f : files.listFiles()) {
            f.delete();
        }
        files.delete();
        // A regular file now stands at the files directory's path, so the copy has no directory to
        // be written into.
        files.createNewFile();
        choose(a, R.id.share);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
