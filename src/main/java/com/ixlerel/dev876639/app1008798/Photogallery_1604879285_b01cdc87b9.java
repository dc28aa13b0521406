/*
 * Shows the photos bundled as app assets in a grid or list and lets the user open one in a detail
 * screen, set it as wallpaper, or share it. onCreate sizes the columns from the display and builds
 * PhotoAdapter, whose view holders pass taps to onPhotoSelected and build a long-press context
 * menu. onContextItemSelected picks an action by menu group: the wallpaper path first checks the
 * storage permission and may resume in onRequestPermissionsResult through pendingPosition, while
 * sharing goes to shareImage. Setting a wallpaper either streams the asset into WallpaperManager
 * or copies it to public Pictures storage, registers it with MediaStore and offers a chooser.
 * wallpaperPending is shared with WallpaperReceiver, which shows a success toast when the system
 * reports a wallpaper change.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Photogallery_1604879285_b01cdc87b9 extends AndromoActivity implements PhotoClickListener {
	/**
	 * These flags are static because the nested static ThumbnailViewHolder reads them to decide
	 * whether to attach a context menu and which entries to add.
	 */
	private static boolean wallpaperEnabled = false;
	private static boolean shareEnabled = false;
	private static AndromoActivity.ActivityHelper parentHelper;
	
	static {
	    // Computed once at class load, so the wallpaper options stay hidden for the life of the
	    // process whenever WallpaperPolicy reports a restriction.
	    wallpaperEnabled = !WallpaperPolicy.isWallpaperRestricted();
	    shareEnabled = true;
	    parentHelper = new AndromoActivity.ActivityHelper();
	}
	
	PhotoAdapter photoAdapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Set to 2 before a permission request so the result lands in the matching case 2 of
	 * onRequestPermissionsResult.
	 */
	int pendingRequestCode;
	int galleryId;
	/**
	 * Photo index kept across the asynchronous permission request so the wallpaper can be applied
	 * once access is granted.
	 */
	private int pendingPosition;
	private int savedIndex = -1;
	/**
	 * Raised just before a direct WallpaperManager call, so WallpaperReceiver shows its toast only
	 * for changes made here and not for changes from other apps or from the chooser path.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
		private int columnWidth = 0;
	private int columnCount = 0;
	/**
	 * Any value other than 1 gives a LinearLayoutManager and no grid spacing decoration.
	 */
	private int layoutMode = 1; // 0 = list, 1 = grid
	
	public Photogallery_1604879285_b01cdc87b9() {
		super();

		// -1 means unset, which makes onCreate read the id from AppConfig.
		this.galleryId = -1;
	}

	private Uri copyImageToStorage(int index, boolean forWallpaper) {
		String path = getPhotoPath(index);
		if (path != "") {
			Uri src = Uri.parse(path);
			if (src != null) {
				String filename = src.getLastPathSegment();
				String extension = filename.substring(filename.lastIndexOf("."));

				if (forWallpaper) {
					if (filename == null || "".equals(filename)) {
						filename = "wallpaper";
						extension = ".jpg";
					} else {
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
				} else {
					if (filename == null || "".equals(filename)) {
						filename = "image";
						extension = ".jpg";
					}
				}

				File folder;
				// getExternalStoragePublicDirectory exists only from API 8, so older devices build
				// the Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "king von all songs");
				} else {
					folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
							+ File.separator + "king von all songs");
				}

				// Creates the whole folder chain the first time a photo is copied.
				if (!folder.exists()) {
					folder.mkdirs();
				}

				String unique = folder.getAbsolutePath();
				if (unique != null) {
					unique = uniqueFilePath(unique, filename, extension);
				}

				Uri dest = null;
				File file = null;
				if (unique != null) {
					dest = Uri.parse(unique);
					if (dest != null) {
						file = new File(dest.getPath());
					}
				}

				if (file != null) {
					try {
						// AssetFileDescriptor works only for assets stored uncompressed in the
						// APK; otherwise openFd throws IOException, which is caught here.
						copyStream(getResources().getAssets().openFd(path), file);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				return dest;
			}
		}

		return null;
	}

	/**
	 * Looks up the MediaStore row whose DATA column equals the file's absolute path. If one is
	 * found, its _ID is appended to the external images Uri, so id 42 gives
	 * EXTERNAL_CONTENT_URI/42. Otherwise, if the file exists, a new row holding only DATA is
	 * inserted and its Uri returned; a missing file gives null. The cursor is closed on both
	 * branches.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file) {
		String path = file.getAbsolutePath();

		Cursor imageCursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.ImageColumns._ID },
				MediaStore.Images.ImageColumns.DATA + "=? ",
				new String[] { path }, null);
		if (imageCursor != null && imageCursor.moveToFirst()) {
			int id = imageCursor.getInt(imageCursor
					.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			imageCursor.close();
			Uri uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					String.valueOf(id));
			return uri;
		} else {
			if (imageCursor != null) {
				imageCursor.close();
			}
			if (file.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, path);
				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	private static String uniqueFilePath(String parent, String filename,
			String suffix) {
		String unique = filename + suffix;
		File f = new File(parent, unique);
		for (int i = 1; f.exists(); i++) {
			unique = filename + i + suffix;
			f = new File(parent, unique);
		}
		unique = "file://" + parent + File.separator + unique;

		return unique;
	}

	/**
	 * Copies the asset to dest in 8 KB chunks until read returns -1. Errors are printed and
	 * rethrown. The finally block closes input and then output; closing output flushes the
	 * buffered bytes, so a failure there can leave a short file, and it is rethrown too.
	 */
	private static void copyStream(AssetFileDescriptor fd, File dest)
			throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			byte[] buffer = new byte[1024 * 8];
			input = new BufferedInputStream(fd.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(dest));
			while (true) {
				int bytes = input.read(buffer);
				if (bytes == -1) {
					break;
				}
				output.write(buffer, 0, bytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Maps a position to the asset-relative path under the gallery folder using the photo_files
	 * array, or returns "" for an empty entry. index must lie within that array. PhotoAdapter
	 * lists photo_index_files instead, so positions in the two arrays must line up.
	 */
	private String getPhotoPath(int index) {
		String path = "";
		String[] files = getResources().getStringArray(R.array.Photogallery_1604879285_b01cdc87b9_photo_files);
		if (files[index] != "") {
			path = "Photogallery_1604879285_b01cdc87b9/gallery_1/" + files[index];
		}
		
		return path;
	}
	
	/**
	 * On devices before Gingerbread that lack "set as" support, streams the asset straight into
	 * WallpaperManager. Everywhere else it hands off to setAsWallpaper. wallpaperPending is raised
	 * before setStream so the change broadcast finds it set, and it is lowered again on failure.
	 */
	private void applyWallpaper(int index) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAs()) {
				String path = getPhotoPath(index);
				if (path != "") {
					try {
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(path);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(Photogallery_1604879285_b01cdc87b9.this);
						wallpaperManager.setStream(is);
						is.close();
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast toast = Toast.makeText(Photogallery_1604879285_b01cdc87b9.this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG);
						toast.show();
					}
		
		
				}
			} else {
				setAsWallpaper(index);
			}
		}
	}
	
	/**
	 * Copies the photo to shared storage so another app can read it, resolves its MediaStore Uri
	 * and opens an ATTACH_DATA chooser. If no activity can handle the chooser, it uses
	 * WallpaperSupport's picker when one exists and otherwise streams the asset into
	 * WallpaperManager directly.
	 */
	private void setAsWallpaper(int index) {
		if (wallpaperEnabled) {
			// copy from assets to Pictures folder so Wallpaper Picker app will
			// have access to the image
			String path = getPhotoPath(index);
			if (path != "") {
				Uri dest = copyImageToStorage(index, wallpaperEnabled);
				
				File file = new File(dest.getPath());
				Uri mediaUri = findOrInsertMediaUri(this, file);
				if (mediaUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// The grant flags let the chosen app open the MediaStore Uri.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chooser start in its own task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					getActivityTitleForAnalytics();
					
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// fall back
						if (WallpaperSupport.hasWallpaperFallback()) {
							// attempt to launch the app's wallpaper picker
							WallpaperSupport.showWallpaperFallback(this);
						} else {
							// fall back to plain ol' setting
							try {
								if (path != "") {
									try {
										wallpaperPending = true;
										InputStream is = getResources().getAssets().open(path);
										WallpaperManager wallpaperManager = WallpaperManager.getInstance(Photogallery_1604879285_b01cdc87b9.this);
										wallpaperManager.setStream(is);
										is.close();
										getActivityTitleForAnalytics();
									} catch (IOException e2) {
										wallpaperPending = false;
										Toast toast = Toast.makeText(Photogallery_1604879285_b01cdc87b9.this, R.string.failed_to_set_wallpaper,
												Toast.LENGTH_LONG);
										toast.show();
									}
						
						
								}
							} catch (NullPointerException npe) { }
						}
					}
				}
			}
		}
	}

	@Override
	public final void onPhotoSelected(int position) {
		try {
			Class<?> contentClass = Class.forName("com.ixlerel.dev876639.app1008798.Photogallery_1604879285_b01cdc87b9_Content");
			Intent intent = new Intent(this, contentClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) { }
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1604879285_b01cdc87b9_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isParentReachable() {
		// The parent screen can be reached only when the helper reports the "material" design.
		return parentHelper.isDesign(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the adapter position set in onCreateContextMenu, and the group id
		// picks the action.
		final int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		
		switch (item.getGroupId()) {
			case 1: {
				// set as wallpaper
				if (wallpaperEnabled) {
					pendingRequestCode = 2;
					pendingPosition = position;
					
					// check manifest permissions (android >= 6)
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
						// should give a rationale for this permission
						boolean shouldExplain = ActivityCompat.shouldShowRequestPermissionRationale(
								this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						
						if (shouldExplain) {
							String message = getString(R.string.file_save_permission_request);
							// show a dialog explaining the situation
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the positive button asks again; cancel leaves the
									// wallpaper unchanged.
									if (which == DialogInterface.BUTTON_POSITIVE) {
										// request the permission again
										ActivityCompat.requestPermissions(
												Photogallery_1604879285_b01cdc87b9.this,
												new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
												pendingRequestCode
												);
									}
								}};
								
							AlertDialog.Builder builder = 
									new AlertDialog.Builder(this);
							builder
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create()
									.show();
						} else {
							// request the permission directly
							ActivityCompat.requestPermissions(
									this, 
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									pendingRequestCode
									);
						}
					} else {
						applyWallpaper(pendingPosition);
					}
				}
				
				return true;
			}

			case 2: {
				return true;
			}

			case 3: {
				// share using any app that can handle jpegs...
				shareImage(position);
				return true;
			}

			default:
				return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * Builds an image/jpeg SEND intent whose stream is the FileAssetProvider content Uri with the
	 * asset path appended, then wraps it in a chooser. For the asset "a.jpg" that Uri ends in
	 * gallery_1/a.jpg. An empty path leaves the intent null, so nothing starts.
	 */
	private void shareImage(int position) {
		if (shareEnabled) {
			Intent shareIntent = null;
		if (shareEnabled) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			String path = getPhotoPath(position);
			if (path != "") {
				Uri uri = Uri.parse("content://com.ixlerel.dev876639.app1008798.provider.FileAssetProvider/"
						.concat(path));
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent = Intent.createChooser(shareIntent,
						getString(R.string.share_using));
			} else {
				shareIntent = null;
			}
		}
			if (shareIntent != null) {
				startActivity(shareIntent);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// listen for changes in desktop wallpaper
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(wallpaperReceiver, filter);

				if (galleryId == -1) {
			galleryId = AppConfig.getGalleryId(this);
		}
		setToolbarTitle(R.string.Photogallery_1604879285_b01cdc87b9_activity_title);

          	    recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			
// *** pixels ***
columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
columnCount = display.getWidth() / columnWidth;
if ((double) columnCount < (double) display.getWidth() / (double) columnWidth) {
	columnCount += 1;
}
columnWidth = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);
			
			switch (layoutMode) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;

				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;

			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}
			recyclerView.setLayoutManager(layoutManager);
			
			// The column width doubles as the thumbnail size, so each cell is a square that fills
			// its column.
			photoAdapter = new PhotoAdapter(this, columnWidth, this);
			if (layoutMode == 1) {
				// The spacing decoration is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
			}
			recyclerView.setAdapter(photoAdapter);
		}
		
		LinearLayout banner = findViewById(R.id.contentAdLayout);
		// The banner is loaded here and again in onDelayedAdLoad.
		AdBannerLoader.loadBanner(this, banner, AdSettings.Placement.CONTENT);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout banner = findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, banner, AdSettings.Placement.CONTENT);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
				
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
			case 2: { // wallpaper
				// An interrupted request gives an empty grantResults, and then nothing is applied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(pendingPosition);
				}
				break;
			}
			
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
		
	/**
	 * Lists one entry per name in photo_index_files and loads each thumbnail through the shared
	 * ThumbnailLoader.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private ThumbnailLoader imageLoader = null;
		int resourceArrayId = R.array.Photogallery_1604879285_b01cdc87b9_photo_index_files;
		private final LayoutInflater inflater;
		Resources resources;
		String[] photoFiles;
		private int thumbnailSize;
		private PhotoClickListener clickListener;

		public PhotoAdapter(Context context, int thumbnailSize,
				PhotoClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ThumbnailLoader.getInstance(context);
			this.resources = context.getResources();
			this.photoFiles = resources.getStringArray(resourceArrayId);
			this.thumbnailSize = thumbnailSize;
			this.clickListener = listener;
		}
		
		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;

			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				String imagePath = "Photogallery_1604879285_b01cdc87b9/gallery_1/" + photoFiles[position];
				ThumbnailRequest req = new ThumbnailRequest(thumbnailHolder.thumbnail, imagePath);
				// The tag records which path this view is waiting for. When load returns a
				// drawable at once, it is shown and the tag cleared.
				thumbnailHolder.thumbnail.setTag(imagePath);
				BitmapDrawable drawable = imageLoader.load(imagePath, req);
				if (drawable != null) {
					thumbnailHolder.thumbnail.setImageDrawable(drawable);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}

        }

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The same entry layout serves both list and grid mode.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view, thumbnailSize, clickListener);
		}

		/**
		 * Provides a view for displaying individual thumbnails.
		 */
		public static final class ThumbnailViewHolder extends
				RecyclerView.ViewHolder implements View.OnClickListener,
				View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private PhotoClickListener clickListener;

			public ThumbnailViewHolder(View itemView, int thumbSize,
					PhotoClickListener listener) {
				super(itemView);
				
				clickListener = listener;
				itemView.setOnClickListener(this);
				
				if (wallpaperEnabled || shareEnabled) { 
				itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces a square thumbSize by thumbSize frame, using LinearLayout params for
					// the thumbnail's parent.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							thumbSize, thumbSize);
					thumbnail.setLayoutParams(params);
				}
			}

				@Override
			public final void onClick(View v) {
				if (clickListener != null) {
					// getAdapterPosition can be RecyclerView.NO_POSITION (-1) during a layout
					// change, and that value is passed on as is.
					int position = getAdapterPosition();
					clickListener.onPhotoSelected(position);
				}
			}

				@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The position is stored as each item's id and the group marks the action (1
				// wallpaper, 3 share), matching the switch in onContextItemSelected.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				if (wallpaperEnabled) {
					menu.add(
							// group; used to differentiate between wallpaper and share stuff; switch(item.getGroupId()) in onContextItemSelected()
							1, 
							position, 
							0, 
							R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled) {
					menu.add(
							// group; used to differentiate between wallpaper and share stuff; switch(item.getGroupId()) in onContextItemSelected()
							3, 
							position, 
							0, 
							R.string.photo_context_menu_share);
				}
			}
		}
	}
		
	/**
	 * An inner class, so it can read and clear the activity's wallpaperPending and show one toast
	 * for each direct wallpaper set.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {
		private WallpaperReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast toast = Toast.makeText(context,
						R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
				wallpaperPending = false;
			}
		}
	}
	
}
