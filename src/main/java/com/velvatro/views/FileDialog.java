/*
 * A file browser view that lists one directory at a time: shortcuts to the other storage roots, a
 * parent entry, then sorted folders and sorted files. getStorageRoots finds usable storage
 * directories, and the static builders turn them into a dialog. showPath and navigateTo call
 * loadDirectory, which rebuilds two parallel lists: entries, holding paths, and rowData, holding
 * display rows. onItemClick maps a clicked row back to its path through entries, so both lists
 * must stay in the same order. In MODE_CREATE_OPEN a file name field is added and getFilePath
 * joins it to the current directory; in the other mode it returns the last selected file.
 */
package com.velvatro.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Pattern;

@SuppressLint("ViewConstructor")
public class FileDialog extends LinearLayout implements AdapterView.OnItemClickListener {

	private ListView fileList;
	private TextView pathLabel;
	private EditText fileNameEdit;

	private String parentPath;

	/**
	 * Absolute paths in display order; index i is the path behind row i of rowData.
	 */
	private List entries = null;

	/**
	 * The directory shown now; navigateTo compares its length with the target path to detect a
	 * move upward.
	 */
	private String currentDir = "/";

	/**
	 * Maps with "key" text and an "image" icon for SimpleAdapter, kept in the same order as
	 * entries.
	 */
	private ArrayList rowData;

	private FileDialogMode mode = FileDialogMode.MODE_CREATE_OPEN;

	/**
	 * Notified by setSelectedFile when the user clicks a row; it may be null, since createDialog
	 * passes none.
	 */
	FileSelectListener listener;

	private String[] filters = null;
	private String rootPath;
	private String[] storageRoots;
	private String[] storageNames;
	/**
	 * A NaturalOrderComparator that orders every sorted map in loadDirectory.
	 */
	private Comparator comparator;
	/**
	 * Both builders pass false, so dialogs built through openDialog or createDialog never select
	 * folders.
	 */
	private boolean folderSelectable = false;
	private File selectedFile = null;
	private boolean hideHiddenFiles = true;
	private boolean hideHiddenFolders = true;
	/**
	 * Maps a directory path to the row position last clicked inside it, so the list can scroll
	 * back when the user returns upward.
	 */
	private HashMap scrollPositions = new HashMap();
	private Context context;

	private FileDialog(Context context, String title, FileSelectListener fileSelectListener, FileDialogMode dialogMode, String[] fileFilters,
			String[] roots, boolean isFolderSelectable, String fileName) {
		super(context);
		try {
			this.context = context;
			listener = fileSelectListener;
			mode = dialogMode;
			filters = fileFilters;
			folderSelectable = isFolderSelectable;
			storageRoots = roots;
			// The first surviving root is the fallback shown for missing or unreadable paths.
			rootPath = storageRoots[0];
			comparator = new NaturalOrderComparator(this);
			// Display names for the root shortcuts; loadDirectory uses index 3 as a template for
			// the fourth root and any after it.
			storageNames = getResources().getStringArray(ArrayResourceIds.storage_names);

			initViews(context);

			if (mode == FileDialogMode.MODE_CREATE_OPEN) {
				initFileNameInput(context, fileName);
			}

			showPath(title);

		} catch (Exception e) {
			// Any setup failure is logged and reported with a toast instead of propagating, which
			// leaves the view only partly built.
			Logger.logExceptionWithDetails(e, "FileDialog creating error");
			Toast.makeText(this.context, StringResources.error_unknown_plz_log, Toast.LENGTH_LONG).show();
		}
	}

	public static FileDialog openDialog(Context context, String title, FileSelectListener callback,
			String fileFilters[]) {
		// Open mode adds no name field and skips the writability check, so read-only storage is
		// listed too.
		return buildDialog(context, title, callback, fileFilters, FileDialogMode.MODE_OPEN, null, false);
	}

	public static FileDialog createDialog(Context context, String title, String defaultName) {
		// Create mode requires writable roots; a null defaultName hides the name field.
		return buildDialog(context, title, null, null, FileDialogMode.MODE_CREATE_OPEN, defaultName, true);
	}

	private static FileDialog buildDialog(Context context, String windowTitle, FileSelectListener callback,
			String fileFilters[], FileDialogMode mode, String defaultName, boolean checkWritable) {
		FileDialog result = null;
		List roots = getStorageRoots(context, checkWritable);
		// Returns null when no storage root passes the checks in getStorageRoots, so callers must
		// test the result.
		if (roots.size() > 0) {
			String[] storageRoots = new String[roots.size()];
			roots.toArray(storageRoots);
			result = new FileDialog(context, windowTitle, callback, mode, fileFilters, storageRoots, false,
					defaultName);
		}
		return result;
	}

	public void showPath(String title) {
		// A null path opens the first storage root.
		if (title == null) {
			title = rootPath;
		}
		File fileOrDirectory = new File(title);
		// if file/directory does not exist, open the first storage root
		if (fileOrDirectory == null || !fileOrDirectory.exists()) {
			fileOrDirectory = new File(rootPath);
		}
		// if file parameter passed is not directory, set selected file
		// and continue in parent
		if (!fileOrDirectory.isDirectory()) {
			// Only recorded; the listener is not called, since the user has not clicked anything
			// yet.
			setSelectedFileWithoutListenerCall(fileOrDirectory);
			// get parent directory to show
			fileOrDirectory = fileOrDirectory.getParentFile();
		}
		// When folders are selectable, the folder being shown becomes the selection itself.
		if (folderSelectable) {
			setSelectedFileWithoutListenerCall(fileOrDirectory);
		}
		navigateTo(fileOrDirectory.getAbsolutePath());
	}

	private void initViews(Context context) {
		setLayoutParams(new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE));
		setOrientation(LinearLayout.VERTICAL);
		// path
		setMinimumHeight(5000);
		pathLabel = new TextView(context);
		pathLabel.setPadding(0, 5, 0, 5);
		LayoutParams pathLabelParams = new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
		addView(pathLabel, pathLabelParams);
		// file list
		fileList = new ListView(context);
		// Row clicks are handled by this view's own onItemClick.
		fileList.setOnItemClickListener(this);
		fileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Weight 1 lets the list take whatever space the path label and the name field leave.
		LayoutParams fileListParams = new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE, 1);
		addView(fileList, fileListParams);
	}

	private void initFileNameInput(Context context, String defaultName) {
		LinearLayout editBoxLayout = new LinearLayout(context);
		editBoxLayout.setOrientation(LinearLayout.VERTICAL);
		TextView fileNameLabel = new TextView(context);
		fileNameLabel.setText(StringResources.file_dialog_file_name);
		editBoxLayout.addView(fileNameLabel);
		fileNameEdit = new EditText(context);
		fileNameEdit.setSingleLine();
		LayoutParams editParams = new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
		editBoxLayout.addView(fileNameEdit, editParams);
		// Without a default name the field is still built but hidden, so fileNameEdit exists for
		// getFilePath and setSelectedFile.
		if (defaultName == null) {
			editBoxLayout.setVisibility(View.GONE);
		} else {
			fileNameEdit.setText(defaultName);
		}
		addView(editBoxLayout);
	}

	private void navigateTo(String title) {
		// A shorter target means moving toward a root, for example from
		// "/storage/emulated/0/Music" to "/storage/emulated/0"; only then is a saved position
		// restored.
		boolean moveOrResize = title.length() < this.currentDir.length();
		// Position last clicked in the target directory itself, if any.
		Integer scrollPosition = (Integer) scrollPositions.get(title);
		loadDirectory(title);
		if (scrollPosition != null && moveOrResize) {
			// Applied after loading, so the new adapter already holds the rows.
			fileList.setSelection(scrollPosition);
		}
	}

	@SuppressLint("DefaultLocale")
	private void loadDirectory(String file) {
		// New lists on every call; the previous adapter keeps its own reference to the old
		// rowData.
		entries = new ArrayList();
		rowData = new ArrayList();

		File fileOrDirectory = new File(file);
		// if file parameter passed is not directory, get first available parent,
		// which should be directory
		if (!fileOrDirectory.isDirectory()) {
			// For example, a path that names a file shows the directory that contains it.
			fileOrDirectory = fileOrDirectory.getParentFile();
		}

		currentDir = fileOrDirectory.getAbsolutePath();
		File[] listFiles = fileOrDirectory.listFiles();
		// listFiles returns null for a directory that is missing or cannot be listed, and the
		// first root is shown instead.
		if (listFiles == null) {
			currentDir = rootPath;
			listFiles = new File(currentDir).listFiles();
		}
		pathLabel.setText(context.getString(StringResources.file_dialog_location) + ": " +  currentDir);
		// the upwards navigation handling
		boolean foundRoot = false;
		for (int i = 0; i < storageRoots.length; i++) {
			// Every other storage root gets a shortcut row; the current directory gets none, and
			// matching a root means no parent row is added.
			if (!currentDir.equals(storageRoots[i])) {
				// Roots 0 to 2 use their own names; from the fourth root on, the fourth name is a
				// template whose "$1" becomes the 1-based index, so i = 4 gives "5".
				addRow(i < 3 ? storageNames[i] : storageNames[3].replace("$1", (i + 1) + ""), DrawableRes.file_dialog_storage);
				entries.add(storageRoots[i]);
			} else {
				foundRoot = true;
			}
		}
		if (!foundRoot) {
			// The parent row appears only below a root, and its path is also kept in parentPath.
			addRow("../", DrawableRes.file_dialog_folder);
			entries.add(fileOrDirectory.getParent());
			parentPath = fileOrDirectory.getParent();
		}
		// Folders and files use separate maps so that folders always come first; names the
		// comparator finds equal share one key, and the value from the later put wins.
		TreeMap sortedFolderData = new TreeMap(comparator);
		TreeMap sortedFolderRows = new TreeMap(comparator);
		TreeMap sortedFileData = new TreeMap(comparator);
		TreeMap sortedFileRows = new TreeMap(comparator);
		int listLength = listFiles.length;
		File currentFile;
		String fileName;
		for (int i = 0; i < listLength; i++) {
			currentFile = listFiles[i];
			if (currentFile.isDirectory()) {
				fileName = currentFile.getName();
				// While hiding is on, names that start with a dot are skipped.
				if (!hideHiddenFolders || !fileName.startsWith(".")) {
					sortedFolderData.put(fileName, fileName);
					sortedFolderRows.put(fileName, currentFile.getPath());
				}
			} else {
				// check if filters are applied
				fileName = currentFile.getName();
				if (!hideHiddenFiles || !fileName.startsWith(".")) {
					if (filters != null) {
						String fileNameLowerCase = fileName.toLowerCase();
						for (int j = 0; j < filters.length; j++) {
							// Filters match as case-insensitive suffixes, so ".MP3" accepts
							// "song.mp3"; the loop stops at the first filter that matches.
							if (fileNameLowerCase.endsWith(filters[j].toLowerCase())) {
								sortedFileData.put(fileName, fileName);
								sortedFileRows.put(fileName, currentFile.getPath());
								break;
							}
						}
					} else {
						// With no filters, every visible file is listed.
						sortedFileData.put(fileName, fileName);
						sortedFileRows.put(fileName, currentFile.getPath());
					}
				}
			}
		}

		// tailMap("") covers every key, because the comparator puts the empty string before any
		// name; folder paths go before file paths to match the row order built below.
		entries.addAll(sortedFolderRows.tailMap("").values());
		entries.addAll(sortedFileRows.tailMap("").values());
		// Rows are added after the adapter is created, because it reads the same rowData list.
		SimpleAdapter mReloadFileList = new SimpleAdapter(context, rowData, LayoutIds.file_dialog_row, new String[] { "key",
				"image" }, new int[] { ViewIds.fdrowtext, ViewIds.fdrowimage });
		for (Iterator iterator = sortedFolderData.tailMap("").values().iterator(); iterator.hasNext();) {
			addRow((String) iterator.next(), DrawableRes.file_dialog_folder);
		}
		for (Iterator iterator = sortedFileData.tailMap("").values().iterator(); iterator.hasNext();) {
			addRow((String) iterator.next(), DrawableRes.file_dialog_file);
		}
		mReloadFileList.notifyDataSetChanged();
		fileList.setAdapter(mReloadFileList);
		fileList.invalidate();
		// If the current selection is one of the listed paths, its row is checked; only the first
		// match is marked.
		String listElement = (selectedFile == null) ? null : selectedFile.getAbsolutePath();
		if (listElement != null) {
			int count = 0;
			for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
				String eFile = (String) iterator.next();
				if (eFile.equals(listElement)) {
					fileList.setItemChecked(count, true);
					return;
				}
				++count;
			}
		}
	}

	private void addRow(String name, int icon) {
		// The keys "key" and "image" must match the from-array passed to SimpleAdapter.
		HashMap item = new HashMap();
		item.put("key", name);
		item.put("image", Integer.valueOf(icon));
		rowData.add(item);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		try {
			// The position indexes entries, which loadDirectory keeps aligned with the rows.
			File sel = new File((String) entries.get(position));
			if (sel.isDirectory()) {
				if (sel.canRead()) {
					// Adds chosen directory to list
					scrollPositions.put(currentDir, position);
					navigateTo((String) entries.get(position));
					// With folder selection on, an opened folder also becomes the selection and
					// the listener is told.
					if (folderSelectable) {
						setSelectedFile(sel);
						fileList.setItemChecked(position, true);
					}
				} else {
					// Unreadable folders are not entered; a text dialog names the folder instead.
					String message = "[" + sel.getName() + "] " + context.getString(StringResources.file_dialog_cant_read_folder);
					DialogFactory.showTextDialog(context, message).show();
				}
			} else {
				// Files are selected in place, and the directory does not change.
				setSelectedFile(sel);
				fileList.setItemChecked(position, true);
			}
		} catch (Exception e) {
			// Failures while opening a folder or selecting a file are logged and shown as a toast.
			Logger.logExceptionDetails(e, "FileDialog onClick error");
			Toast.makeText(context, StringResources.error_unknown_plz_log, Toast.LENGTH_LONG).show();
		}
	}

	public String getCurrentDirPath() {
		return this.currentDir;
	}

	private void setSelectedFile(File file) {
		setSelectedFileWithoutListenerCall(file);
		if (mode == FileDialogMode.MODE_CREATE_OPEN) {
			// Create mode copies the chosen name into the field so that getFilePath builds the
			// full path from it.
			fileNameEdit.setText(file.getName());
		}
		if (listener != null) {
			// The listener gets the file after the name field has been updated.
			listener.onFileSelected(selectedFile);
		}
	}

	/**
	 * internal function to avoid clients getting unwanted call backs
	 */
	private void setSelectedFileWithoutListenerCall(File file) {
		selectedFile = file;
	}

	public String getFilePath() {
		// Example: in create mode with currentDir "/storage/emulated/0" and the name "alarms.txt",
		// the result is "/storage/emulated/0/alarms.txt"; an empty name gives null.
		if (mode == FileDialogMode.MODE_CREATE_OPEN) {
			String name = fileNameEdit.getText().toString();
			if (name != null && name.length() != 0) {
				return currentDir + "/" + name;
			} else {
				return null;
			}
		} else {
			// Open mode returns the last selected file, or null before any selection.
			if (selectedFile != null) {
				return selectedFile.toString();
			} else {
				return null;
			}
		}
	}

	public void setFileDialogChangeListener(FileSelectListener callback) {
		// Replaces the listener; passing null stops notifications.
		listener = callback;
	}

	/**
	 * Returns all available SD-Cards in the system (include emulated)
	 */
	@SuppressLint("NewApi")
	public static List getStorageRoots(Context context, boolean postLollipop) {

		// Candidates are kept in discovery order with primary storage first, so it becomes
		// rootPath whenever it passes the checks below.
		List rawStorageRoots = new LinkedList();
		String rawEmulatedStorageTarget = System.getenv("EXTERNAL_STORAGE");
		String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
		String rawEmulatedStorageTargetPathSegment = System.getenv("EMULATED_STORAGE_TARGET");
		Pattern pattern = Pattern.compile("/");
		// First, add primary external storage
		final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (path != null) {
			rawStorageRoots.add(path);
		}

		// Without EMULATED_STORAGE_TARGET, API 23 and later derive roots from the app's external
		// files directories; older versions use EXTERNAL_STORAGE or, when that is unset, the fixed
		// list of mount points.
		if (TextUtils.isEmpty(rawEmulatedStorageTargetPathSegment)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				File[] mDirs = context.getExternalFilesDirs(null);
				for (File file : mDirs) {
					if (file != null) {
						String appFile = file.getAbsolutePath();
						// Keeps the path up to "Android/data", so the app directory under
						// "/storage/emulated/0/Android/data" becomes "/storage/emulated/0/"; the
						// trailing slash is stripped later, so it matches the primary entry.
						int index = appFile.indexOf("Android/data");
						appFile = appFile.substring(0, index);
						rawStorageRoots.add(appFile);
					}
				}
			} else {
				if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
					// no EXTERNAL_STORAGE variable; try the known mount points
					rawStorageRoots.addAll(Arrays.asList(getPhysicalPaths()));
				} else {
					// use the EXTERNAL_STORAGE path as it is
					rawStorageRoots.add(rawEmulatedStorageTarget);
				}
			}
		} else {
			// /storage/emulated/0 segment, appending it.
			String rawUserId = "";
			// Before API 17, no user id is appended.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				rawUserId = "";
			} else {
				String path2 = Environment.getExternalStorageDirectory().getAbsolutePath();
				// The last segment of the primary storage path counts as a user id only if it
				// parses as an integer; for example, "/storage/emulated/0" gives "0".
				String[] folders = pattern.split(path2);
				String lastFolder = folders[folders.length - 1];
				boolean isDigit = false;
				try {
					Integer.valueOf(lastFolder);
					isDigit = true;
				} catch (NumberFormatException ignored) {
				}
				rawUserId = isDigit ? lastFolder : "";
			}
			// /storage/emulated/0[1,2,...]
			if (TextUtils.isEmpty(rawUserId)) {
				rawStorageRoots.add(rawEmulatedStorageTargetPathSegment);
			} else {
				// For example, the target "/storage/emulated" with the id "0" gives
				// "/storage/emulated/0".
				rawStorageRoots.add(rawEmulatedStorageTargetPathSegment + File.separator + rawUserId);
			}
		}
		// Add all secondary storages
		if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
			// All Secondary SD-CARDs splited into array
			Collections.addAll(rawStorageRoots, rawSecondaryStoragesStr.split(File.pathSeparator));
		}

		// The filtered result, in discovery order and without duplicates.
		List tmpRawStorageRoots = new LinkedList();

		for (String file : (List<String>) rawStorageRoots) {
			// Strips one trailing slash so that "/x/" and "/x" count as the same root.
			if (file.endsWith("/")) {
				file = file.substring(0, file.length() - 1);
			}
			if (!tmpRawStorageRoots.contains(file)) {
				File fileView = new File(file);
				if (!fileView.isDirectory()) {
					Logger.log("fileView.getStorage. isNotDirectory: " + file);
				} else if (!fileView.canRead()) {
					Logger.log("fileView.getStorage. cannotRead: " + file);
				} else {
					// When the flag is set, only writable roots are kept; createDialog sets it
					// through checkWritable.
					if (postLollipop) {
						if (fileView.canWrite()) {
							tmpRawStorageRoots.add(file);
						} else {
							Logger.log("fileView.getStorage. cannotWrite: " + file);
						}
					} else {
						tmpRawStorageRoots.add(file);
					}
				}
			}
		}

		return tmpRawStorageRoots;
	}

	@SuppressLint("SdCardPath")
	private static String[] getPhysicalPaths() {
		// These fixed mount points are tried only below API 23, when neither
		// EMULATED_STORAGE_TARGET nor EXTERNAL_STORAGE is set, and each must still pass the
		// directory and read checks.
		return new String[] { "/storage/sdcard0", "/storage/sdcard1",
				"/storage/extsdcard",
				"/storage/sdcard0/external_sdcard",
				"/mnt/extsdcard", "/mnt/sdcard/external_sd",
				"/mnt/external_sd", "/mnt/media_rw/sdcard1",
				"/removable/microsd",
				"/mnt/emmc", "/storage/external_SD",
				"/storage/ext_sd",
				"/storage/removable/sdcard1",
				"/data/sdext", "/data/sdext2", "/data/sdext3", "/data/sdext4", "/sdcard1",
				"/sdcard2",
				"/storage/microsd"
		};
	}
}
