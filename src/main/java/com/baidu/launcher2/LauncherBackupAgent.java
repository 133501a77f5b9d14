/*
 * Backs up the launcher's state through the Android backup service and restores it. onBackup
 * builds three blobs: the home item rows as length-prefixed fields, a 12-byte screen setup, and
 * the intents of hidden apps joined by newlines. Each blob is sent under its key only when its
 * CRC32 differs from the checksum kept in the old state file, and the new checksums are then
 * written out as a version int plus one long per key. onRestore first deletes every home item row,
 * then handles each entity by its key. Favourite rows are parsed back and inserted only when their
 * app resolves or their widget can be bound. All ints are stored big-endian through writeInt and
 * readInt.
 */
package com.baidu.launcher2;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.AllAppList;
import com.baidu.launcher.data.ItemsContract;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.CRC32;

public class LauncherBackupAgent extends BackupAgentHelper {

	 private static final boolean DEBUG = false;

		private static final String TAG = "LauncherBackupAgent";
		/**
		 * Indexes into the checksum array. STATE_SIZE is the number of slots, and the state file
		 * holds one long per slot in this order.
		 */
		private static final int STATE_FAVORITES =0;
		private static final int STATE_SCREENS = 1;
		private static final int STATE_HIDEAPPS = 2;
		private static final int STATE_SIZE = 3;
		/**
		 * Written first in the state file. A state file with any other version is ignored, so all
		 * checksums read as 0 and every non-empty blob is sent again.
		 */
		private static final int STATE_VERSION = 1;

		private static final String KEY_FAVORITES = "favourites";
		private static final String KEY_SCREENS = "screens";
		private static final String KEY_HIDEAPPS = "hideapps";
		/**
		 * Column order is the wire format: extractRelevantValues writes one field per column in
		 * this order and restoreFavourites reads them back by the same index. Adding, removing or
		 * reordering a column makes existing backups misparse. Only "icon" is handled as a blob;
		 * every other column goes through strings.
		 */
		private static final String[] PROJECTION = new String[] {
			"_id",
			"title",
			"intent",
			"container",
			"screen",
			"cellX",
			"cellY",
			"spanX",
			"spanY",
			"itemType",
			"appWidgetId",
			"widgetId",
			"icon",
			"isShortcut",
			"status",
			"launchCount",
			"isPreset",
			"businessId",
			"locked",
			"useDefaultLayout",
		};
		/** The home items table; writes through this URI do not notify its observers. */
		private static final Uri CONTENT_URI_NO_NOTIFICATION = ItemsContract.CONTENT_URI.buildUpon()
				.appendQueryParameter("notify", "false").build();
		/** Replaced components, as 4-tuples: old package, old class, new package, new class. */
		private static final String[] UPDATE_COMPONENT = {};
		/**
		 * Created in onCreate; addAppWidget uses it to allocate new widget ids for restored
		 * widgets.
		 */
		private AppWidgetHost mAppWidgetHost;
		@Override
		public void onCreate() {
		    super.onCreate();
		    mAppWidgetHost = new AppWidgetHost(this, 1024);
		}

		@Override
		public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
				ParcelFileDescriptor newState) throws IOException {
			final byte[] favoritesData = getFavouritesData();
			final byte[] screensData = getScreensData();
			final byte[] hideData = getHideAppsData();

			// On the first backup the old state is empty, so EOF leaves all checksums at zero and
			// every key is written. The exception is empty data: CRC32 of no bytes is 0, so an
			// empty hidden-app list is not sent.
			long[] stateChecksums = readOldChecksums(oldState);
			stateChecksums[STATE_SCREENS] = writeIfChanged(stateChecksums[STATE_SCREENS],
					KEY_SCREENS, screensData, data);
			stateChecksums[STATE_HIDEAPPS] = writeIfChanged(stateChecksums[STATE_HIDEAPPS],
					KEY_HIDEAPPS, hideData, data);
			stateChecksums[STATE_FAVORITES] = writeIfChanged(stateChecksums[STATE_FAVORITES],
					KEY_FAVORITES, favoritesData, data);
			writeNewChecksums(stateChecksums, newState);
		}

		@Override
		public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
				throws IOException {
			// Every home item is removed before any entity is read, without notifying observers.
			// If the backup has no favourites entity, the table stays empty.
			getContentResolver().delete(CONTENT_URI_NO_NOTIFICATION,
						null, null);
			while (data.readNextHeader()) {
				String key = data.getKey();
				if (KEY_FAVORITES.equals(key)) {
					restoreFavourites(data);
				} else if (KEY_SCREENS.equals(key)) {
					restoreScreens(data);
				} else if (KEY_HIDEAPPS.equals(key)) {
					restoreHideApps(data);
				} else {
					// Ignoring unknown keys
					data.skipEntityData();
				}
			}
		}

		private byte[] getFavouritesData() {
			// No selection, so every home item is read, with its columns in PROJECTION order so
			// that index j in extractRelevantValues matches PROJECTION[j].
			final Cursor cursor = getContentResolver().query(ItemsContract.CONTENT_URI,
					PROJECTION,
					null, null,
					null);

			byte[] favourites = extractRelevantValues(cursor);
			cursor.close();
			return favourites;
		}

		private byte[] getScreensData() {
			// screen count, default screen, loop flag
			byte[] data = new byte[12];
			int pos = 0;
			pos = writeInt(data, pos, LauncherConfig.screenCount);
			pos = writeInt(data, pos, LauncherConfig.homeScreen);
			boolean loop = false;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

				// The saved preference wins, and LauncherConfig.loop is only the fallback when it
				// was never set.
				loop = sp.getBoolean("loop", LauncherConfig.loop);

				writeInt(data, pos, loop ? 1:0);
			return data;
		}

		/** The hidden apps, kept in the app list table: the intents of its hidden rows, one a line. */
		private byte[] getHideAppsData() {
			Cursor c = getContentResolver().query(AllAppList.CONTENT_URI, new String[] {"intent"},
					"visible=? AND intent IS NOT NULL", new String[] {"0"}, null);
			StringBuilder hidden = new StringBuilder();
			while (c.moveToNext()) {
				hidden.append(c.getString(0)).append('\n');
			}
			c.close();
			return hidden.toString().getBytes(Charset.forName("UTF-8"));
		}

		/**
		 * Reads what writeNewChecksums wrote: a version int followed by STATE_SIZE longs. An empty
		 * file, such as on the first backup, ends in EOF and leaves all slots 0. A short file
		 * keeps the slots read before the EOF and leaves the rest 0.
		 */
		private long[] readOldChecksums(ParcelFileDescriptor oldState) throws IOException {
			long[] stateChecksums = new long[STATE_SIZE];
			final DataInputStream dataInput =
				new DataInputStream(new FileInputStream(oldState.getFileDescriptor()));

			try {
				int stateVersion = dataInput.readInt();
	            if (stateVersion == STATE_VERSION) {
	                for (int i = 0; i < STATE_SIZE; i++) {
	                    stateChecksums[i] = dataInput.readLong();
	                }
	            }
	        } catch (EOFException eof) {
	        	
	        }
	        dataInput.close();

			return stateChecksums;
		}

		private void writeNewChecksums(long[] checksums, ParcelFileDescriptor newState)
				throws IOException {
			final DataOutputStream dataOutput =
				new DataOutputStream(new FileOutputStream(newState.getFileDescriptor()));
			// The layout must match readOldChecksums: version first, then the longs in STATE_*
			// index order.
			dataOutput.writeInt(STATE_VERSION);
	        for (int i = 0; i < STATE_SIZE; i++) {
	            dataOutput.writeLong(checksums[i]);
	        }
	        dataOutput.close();
		}

		/**
		 * Returns the checksum to keep for this key. If the CRC32 of data equals oldChecksum,
		 * nothing is written and the old value is returned. Otherwise the whole blob is written as
		 * one entity and its new checksum is returned.
		 */
		private long writeIfChanged(long oldChecksum, String key, byte[] data,
				BackupDataOutput output) {
			final CRC32 checkSummer = new CRC32();
	        checkSummer.update(data);
	        final long newChecksum = checkSummer.getValue();
	        if (oldChecksum == newChecksum) {
	            return oldChecksum;
	        }

	        try {
	            output.writeEntityHeader(key, data.length);
	            output.writeEntityData(data, data.length);
	        } catch (IOException e) {
	        }
	        return newChecksum;
		}

		/**
		 * Parses the favourites blob. Each row is PROJECTION.length fields, and each field is a
		 * 4-byte big-endian length followed by that many bytes. For example, a title "Mail" takes
		 * 00 00 00 04 plus 4 bytes, so pos advances by 8. A truncated prefix or an out-of-range
		 * length stops parsing, and the rows already inserted are kept.
		 */
		private void restoreFavourites(BackupDataInput data) {
			final ContentValues values = new ContentValues(PROJECTION.length);
			final byte[] favourites = new byte[data.getDataSize()];
			try {
				data.readEntityData(favourites, 0, favourites.length);
			} catch(IOException ex) {
				Log.e(TAG, "Couldn't read entity data");
				return;
			}
			boolean needInsert = true;
			int pos = 0;
			entries:
			while (pos < favourites.length) {
				values.clear();
				for (int i=0; i<PROJECTION.length; i++) {
					// At least 4 bytes must remain for the length prefix; otherwise readInt would
					// index past the end.
					if (pos > favourites.length - 4) {
						Log.e(TAG, "Truncated favourite entry");
						break entries;
					}
					final int length = readInt(favourites, pos);
					pos += 4;
					if (length < 0 || length > favourites.length - pos) {
						Log.e(TAG, "Invalid favourite field length");
						break entries;
					}
					if (PROJECTION[i].equals("icon")) {
						byte[] bytes = new byte[length];
						if (length > 0 ) System.arraycopy(favourites, pos, bytes, 0, length);
						values.put(PROJECTION[i], bytes);
					} else {
						// Length 0 comes back as "". extractRelevantValues writes null and empty
						// strings alike as length 0, so a null column is restored as an empty
						// string. The default charset matches the one used when encoding.
						final String value = length > 0 ? new String(favourites, pos, length) : "";
						values.put(PROJECTION[i], value);
					}
					pos += length;
				}
				final String type = values.getAsString("itemType");
	            // needInsert is true here for every row. For widgets it stays true unless
	            // addAppWidget refuses the row. It also stays true when the intent fails to parse
	            // or has no component.
	            if (String.valueOf(4).equals(type)) {
	                // Check if the widget is restorable (=binding is allowed)
	                String uri =  values.getAsString("intent");
	                try {
	                    Intent intent = Intent.parseUri(uri, 0);
	                    ComponentName cn = intent.getComponent();
	                    if (cn != null) {
	                        needInsert = addAppWidget(values, cn);
	                    }
	                } catch (URISyntaxException e) {
	                }

	            } else if (String.valueOf(1).equals(type) ||
	                    String.valueOf(0).equals(type)) {
	                // Make sure the shortcut or app is restorable (is installed)
	            	needInsert = false;
	                try {
	                	Intent intent = Intent.parseUri(values.getAsString("intent"), 0);
	                	if(intent != null){
	                    final ComponentName componentName = intent.getComponent();
	                	if(componentName != null){
	                		// map replaced components to their new package and class
	                		for(int index = 0; index <= UPDATE_COMPONENT.length-4; index+=4){
	                			if(UPDATE_COMPONENT[index].equals(componentName.getPackageName()) &&
	                					UPDATE_COMPONENT[index+1].equals(componentName.getClassName())){
	                				final ComponentName newComponent = new ComponentName(UPDATE_COMPONENT[index+2],
	                						UPDATE_COMPONENT[index+3]);	                				
	                				intent.setComponent(newComponent);
	                				// The stored intent is rewritten so the inserted row points at
	                				// the new component, not only the intent being resolved.
	                				values.put("intent", intent.toUri(0));
	                				break;
	                			}
	                		}	                		
		                if (getPackageManager().resolveActivity(intent, 0) != null) {
		                    needInsert = true; 
		                }
						} else {
							needInsert = true;
						}
	                	}
	                } catch (Exception e) {
	                }
	            }
	            // Inserts without notifying observers. A single notifyChange after the loop covers
	            // every restored row. The flag is reset for the next row.
	            if(needInsert){
	            	 getContentResolver().insert(
	      					CONTENT_URI_NO_NOTIFICATION, values);
	            }
	            else  needInsert = true;
			}

			getContentResolver().notifyChange(ItemsContract.CONTENT_URI, null);
		}

		/**
		 * Decides whether a widget row may be inserted. A saved id that is still bound to the same
		 * provider is kept as is. One listed photo widget provider is always refused. Otherwise,
		 * when the provider is installed, a new id is allocated from mAppWidgetHost, stored in
		 * values and bound. Any RuntimeException, such as a refused bind, is logged and the row is
		 * dropped.
		 */
		private boolean addAppWidget(ContentValues values, ComponentName cn) {
	        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
	        // keep the saved id if it is still bound to the same provider
	        final Integer savedId = values.getAsInteger("appWidgetId");
	        if (savedId != null) {
	            final AppWidgetProviderInfo savedInfo = appWidgetManager.getAppWidgetInfo(savedId);
	            if (savedInfo != null && cn.equals(savedInfo.provider)) {
	                return true;
	            }
	        }
	        //skip gallery photo widget
	        if ("com.baidu.gallery3d".equals(cn.getPackageName())
	        		&& "com.baidu.gallery3d.gadget.PhotoAppWidgetProvider".equals(cn.getClassName())){
	        	return false;
	        }

	        try {
				final List<AppWidgetProviderInfo> widgets = appWidgetManager.getInstalledProviders();
				if(widgets==null)
					return false;
				// Rows whose provider is not among the installed providers fall through to false
				// and are not inserted.
				for(int i=0;i<widgets.size();i++){
					AppWidgetProviderInfo info = widgets.get(i);
					ComponentName provider = info.provider;
					if(provider==null)
						continue;
					if (provider.equals(cn)) {
						int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
						values.put("appWidgetId", appWidgetId);
						appWidgetManager.bindAppWidgetId(appWidgetId, cn);
						return true;
				    	}
				}
	        } catch (RuntimeException ex) {
	            Log.e(TAG, "Problem allocating appWidgetId", ex);
	        }

	        return false;
	    }
		/**
		 * Reads the three ints at offsets 0, 4 and 8 written by getScreensData. Only a stored 1
		 * turns looping on; any other value turns it off. An entry shorter than 12 bytes throws
		 * inside the try and is logged. If the entry is 8 to 11 bytes long, the screen config has
		 * already been saved by then.
		 */
		private void restoreScreens(BackupDataInput data) {
			boolean loopScreen = false;

			byte[] entry = new byte[data.getDataSize()];
			try{
				data.readEntityData(entry, 0, entry.length);
				int size = readInt(entry,0);			   //screenCount
				int defaultIndex = readInt(entry, 4);  //default screen index
				LauncherConfig.saveScreenConfig(size,defaultIndex,getApplicationContext());
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				int loop = readInt(entry,8);
				loopScreen = loop==1 ? true:false;		 //backup screen is or not loop
				sp.edit().putBoolean("loop", loopScreen).commit();
			}catch(Exception ex){
				Log.e(TAG, "Restore preferences error");
			}
		}

		/** Hides the backed-up apps in the app list table; an app without a row gets a hidden one. */
		private void restoreHideApps(BackupDataInput data) {
			byte[] dbuf = new byte[data.getDataSize()];
			try {
				data.readEntityData(dbuf, 0, dbuf.length);
			} catch(IOException ex) {
				Log.e(TAG, "Couldn't read entity data");
				return;
			}
			// split drops trailing empty strings, and the length check skips any other empty line.
			// update returns the number of matching rows, so an intent with no row is inserted as
			// a new hidden row.
			for (String intent : new String(dbuf, Charset.forName("UTF-8")).split("\n")) {
				ContentValues values = new ContentValues();
				values.put("visible", 0);
				if (intent.length() > 0 && getContentResolver().update(AllAppList.CONTENT_URI, values,
						"intent=?", new String[] {intent}) == 0) {
					values.put("intent", intent);
					values.put("itemType", 10);
					values.put("container", -1000);
					getContentResolver().insert(AllAppList.CONTENT_URI, values);
				}
			}
		}
		
		/**
		 * Two passes over the data. The first pass collects each field's bytes and totals 4 bytes
		 * per field plus its bytes. The second pass writes the prefixes and the bytes. For
		 * example, one row whose only non-empty field is a 4-byte title totals 20*4+4 = 84 bytes.
		 * An empty cursor returns a zero-length array, whose CRC32 is 0.
		 */
		byte[] extractRelevantValues(Cursor cursor) {
			byte[] result;
			final byte[][] values;
			int totalSize = 0;
			if (cursor.moveToFirst()) {
				// A flat array holding PROJECTION.length slots per row; i runs across all rows
				// without resetting.
				values = new byte[cursor.getCount() * PROJECTION.length][];

				int i = 0;
				while (!cursor.isAfterLast()) {
					for (int j=0; j<PROJECTION.length; j++) {
						if (PROJECTION[j].equals("icon")) {
							values[i] = cursor.getBlob(j);
						} else {
							final String value = cursor.getString(j);
							if (TextUtils.isEmpty(value)) {
								values[i] = null;
							} else {
								// The default charset is used here, and restoreFavourites decodes
								// with the same one.
								values[i] = value.getBytes(Charset.defaultCharset());
							}
						}

						totalSize += 4;
						if (values[i] != null) {
							totalSize += values[i].length;
						}

						i++;
					}

					cursor.moveToNext();
				}
			} else {
				Log.e(TAG, "Couldn't read from the cursor");
				return new byte[0];
			}

			// each value is written as a length prefix followed by its bytes
			result = new byte[totalSize];
			int pos = 0;
			int i = 0;
			// The loop is driven by pos because totalSize equals exactly the bytes written, so i
			// never passes the last filled slot.
			while (pos < result.length) {
				if (values[i] != null) {
					pos = writeInt(result, pos, values[i].length);
					pos = writeBytes(result, pos, values[i]);
				} else {
					pos = writeInt(result, pos, 0);
				}

				i++;
			}

			return result;
		}

		/**
		 * Writes value big-endian at pos and returns the next free offset. For example, 258 is
		 * written as 00 00 01 02.
		 */
		private int writeInt(byte[] buffer, int pos, int value) {
			buffer[pos + 0] = (byte) ((value >> 24) & 0xFF);
			buffer[pos + 1] = (byte) ((value >> 16) & 0xFF);
			buffer[pos + 2] = (byte) ((value >>  8) & 0xFF);
			buffer[pos + 3] = (byte) ((value >>  0) & 0xFF);
			return pos + 4;
		}

		private int writeBytes(byte[] buffer, int pos, byte[] value) {
			System.arraycopy(value, 0, buffer, pos, value.length);
			return pos + value.length;
		}

		/**
		 * The inverse of writeInt. The caller must make sure pos+3 is inside the buffer.
		 */
		private int readInt(byte[] buffer, int pos) {
	        return
	            ((buffer[pos + 3] & 0xFF) << 0)  |
	            ((buffer[pos + 2] & 0xFF) << 8)  |
	            ((buffer[pos + 1] & 0xFF) << 16) |
	            ((buffer[pos + 0] & 0xFF) << 24);
	    }


}
