package com.peldaro.tuan;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/**
 * The device's media store for tests: answers queries on MediaStore.Images.Media.EXTERNAL_CONTENT_URI
 * with the image files a test wrote (column _data), newest first, as the system provider does.
 */
public class FakeMediaStore extends ContentProvider {

	private final List<File> images = new ArrayList<File>();

	/** Writes real images (jpg or png by their name) and makes them the device's images. */
	public static void install(File... files) throws Exception {
		// Each call registers a new store under the media authority, so only these files are
		// listed.
		FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
		// Modified times are a minute apart, with the last file newest. Three files get now minus
		// 2 minutes, now minus 1 minute and now.
		long time = System.currentTimeMillis() - 60000L * files.length;
		for (File f : files) {
			f.getParentFile().mkdirs();
			BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, 0x41d2bb);
			ImageIO.write(image, f.getName().endsWith(".png") ? "png" : "jpg", f);
			f.setLastModified(time += 60000L);
			// Added at the front, so query lists newest first.
			store.images.add(0, f);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		// Other uris get an empty cursor. Projection, selection and sort order are not looked at.
		if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
			for (File f : images) {
				cursor.addRow(new Object[] {f.getAbsolutePath()});
			}
		}
		return cursor;
	}

	/**
	 * MediaStore.scanFile (starting the camera with a file:// output asks for it): indexes the file
	 * and gives its content uri.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Every method is treated as a scan. The id is the list size after adding, so the third
		// image gets id 3.
		images.add(0, new File(arg));
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM,
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size()));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
