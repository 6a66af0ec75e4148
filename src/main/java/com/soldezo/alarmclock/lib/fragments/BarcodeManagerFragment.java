/*
 * Manages stored barcodes and, when an alarm id is given, which of them that alarm links, in what
 * order, and which stay locked in place when the order is random. onCreate reads the scanner
 * preferences and loads every code from BarcodeDatabase into codeInfos, with the alarm's linked
 * codes first. It then builds the normal list, and the right top button swaps it for a
 * drag-sortable order list and back. Scans come from an external app or the built-in integrator
 * through onActivityResult, pass a duplicate check and a naming dialog, and are stored by addCode.
 * Link, lock, order, add, rename and delete changes are written back by saveOrder, while
 * ignoreChanges, set between beginUpdate and endUpdate, makes the checkbox and drop callbacks
 * return early.
 */
package com.soldezo.alarmclock.lib.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.soldezo.alarmclock.lib.activities.AlarmSelectionScreen;
import com.soldezo.alarmclock.lib.barcode.BarcodeScanIntegrator;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.google.zxing.integration.android.IntentIntegrator;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.Logger;
import com.velvatro.permission.CameraPermission;
import com.velvatro.permission.PermissionCallback;
import com.velvatro.permission.PermissionRequest;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.alarm.tracking.BarcodeManagerEvent;
import com.velvatro.alarm.tracking.BarcodeManagerTracker;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.TextButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class BarcodeManagerFragment extends FragmentWithTopMenu {

	/**
	 * These values match ListView.CHOICE_MODE_NONE, CHOICE_MODE_SINGLE and CHOICE_MODE_MULTIPLE
	 * (0, 1, 2), so choiceMultiple can be passed straight to setChoiceMode.
	 */
	private final int choiceNone = 0;
	private final int choiceSingle = 1;
	private final int choiceMultiple = 2;
	/**
	 * Request codes for startActivityForResult; onActivityResult sends requestCopy to
	 * handleCopyResult and treats requestScan as a result from the external scanner app.
	 */
	private final int requestScan = 1;
	private final int requestCopy = 2;
	/**
	 * True while the drag-sortable order list is shown; flipped only by toggleOrderMode, which the
	 * right top button and a back press reach.
	 */
	private boolean orderMode = false;
	/**
	 * While true, setCodeChecked, the random checkbox listener and the drop listener return at
	 * once, so check states set by the code itself are not saved again as user edits.
	 */
	private boolean ignoreChanges;
	Context context;

	BarcodeDatabase barcodeDb;
	/**
	 * With -11 there is no alarm: the copy button, right top button, link checkboxes and random
	 * checkbox are hidden.
	 */
	long alarmId;

	LinearLayout listContainer;
	/**
	 * Replaced each time a list is built; BarcodeListAdapterDraggedChecks sets check states
	 * through this field, so it must point at the list currently shown.
	 */
	ListView listView;
	/**
	 * In the normal list this adapter wraps codeInfos itself. In the order list it wraps a
	 * separate list of descriptions, so changes to it do not reach codeInfos.
	 */
	ArrayAdapter adapter;
	/**
	 * CodeInfo entries: linked codes first in the alarm's stored order, then the unlinked ones in
	 * cursor order.
	 */
	List codeInfos;
	CheckBox randomCheckBox;
	View bottomLayout;
	/**
	 * Right top-menu button; its label reads order in the normal list and back in the order list,
	 * and it stays hidden when there is no alarm or no code.
	 */
	TextView actionLabel;
	private boolean useBuiltInScanner;
	private boolean lightEnabled;
	/**
	 * Null when tracking is off or after onScreenClosed has been reported, so every call site
	 * checks it first.
	 */
	BarcodeManagerTracker analytics;

	public BarcodeManagerFragment() {

	}

	/**
	 * The arguments are read back in onCreate: a missing alarmId falls back to -11, and
	 * startedFrom is passed to the tracker.
	 */
	public static BarcodeManagerFragment newInstance(long alarmId, int path) {
		BarcodeManagerFragment f = new BarcodeManagerFragment();
		Bundle args = new Bundle();
		args.putLong("alarmId", alarmId);
		args.putInt("startedFrom", path);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		barcodeDb = BarcodeDatabase.getInstance(context);

		SharedPreferences prefs = PreferencesHelper.getPreferences(context);
		// The default comes from a string resource parsed as an integer, where 1 means true; a
		// resource that is not an integer would make Integer.valueOf throw.
		useBuiltInScanner = prefs.getBoolean(
				getString(StringResources.barcodemethod_buildin_scan_key),
				(Integer.valueOf(getString(StringResources.barcodemethod_buildin_scan_def)) == 1));
		lightEnabled = prefs.getBoolean(
				getString(StringResources.barcodemethod_buildin_light_key),
				(Integer.valueOf(getString(StringResources.barcodemethod_buildin_light_def)) == 1));

		// onLeftClicked later opens the info text and onRightClicked toggles order mode.
		initTopMenu(context,
				StringResources.scan_mngr_title,
				StringResources.btn_edit,
				StringResources.btn_info,
				0,
				(int[]) null);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

		final View v = inflater.inflate(LayoutIds.barcodemanager, null);
		addContentView(v);

		// Found before loadCodes runs, because loadCodes sets this checkbox from the stored random
		// flag or hides it.
		randomCheckBox = (CheckBox) v.findViewById(ViewIds.checkbox);

		int startedFrom = 0;
		Bundle bundle = this.getArguments();
		if (bundle == null) {
			// -11 means the codes are managed without an alarm
			alarmId = -11L;

		} else {
			alarmId = bundle.getLong("alarmId", -11L);
			startedFrom = bundle.getInt("startedFrom");
		}

		// Must come before setupButtons, which reads codeInfos.size() and builds the normal
		// adapter on codeInfos.
		loadCodes();

		setupButtons(v);

		if (TrackingHub.isEnabled()) {
			analytics = new BarcodeManagerTracker(startedFrom);
		}

		// Requests camera permission unless it is already granted; the callback built in
		// getPermissionHandler pops this fragment off the back stack when it completes.
		checkScannerInstalled();
	}

	private void checkScannerInstalled() {
		if (CameraPermission.isCameraGranted(context))
			return;

		getPermissionHandler().requestPermission();
	}

	@Override
	protected PermissionRequest getPermissionHandler() {
		// Built once and cached in the inherited permissionHandler field, which the superclass
		// getter then returns.
		if (permissionHandler == null) {
			PermissionCallback callback = new PermissionCallback() {

				@Override
				public void onComplete() {
					popBackStack();
				}
			};

			permissionHandler = new CameraPermission(this, callback);
		}
		return super.getPermissionHandler();
	}

	private void setupButtons(View rootView) {
		bottomLayout = rootView.findViewById(ViewIds.bottomLayout);
		TextButton copyBtn = (TextButton) rootView.findViewById(ViewIds.copy);

		// Copying links into the screen needs a target alarm, so without one the button is removed
		// from the layout.
		if (alarmId == -11L) {
			copyBtn.setVisibility(View.GONE);

		} else {
			copyBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openCopyDialog();
				}
			});
		}

		((TextButton) rootView.findViewById(ViewIds.button)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startScan();
			}
		});

		actionLabel = topMenu.getRightButton();

		// There is nothing to reorder without an alarm or with an empty list; addCode and
		// removeCode show and hide the button as the count crosses one.
		if (alarmId == -11L || codeInfos.size() == 0) {
			actionLabel.setVisibility(View.GONE);
		}

		randomCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (ignoreChanges)
					return;

				// Each change writes the random flag and rebuilds the order list so that the lock
				// checkboxes appear or disappear.
				setRandomOrder(isChecked);
			}
		});

		listContainer = (LinearLayout) rootView.findViewById(ViewIds.listView);
		showNormalList();
	}

	private void showNormalList() {
		// A new ListView is made on each switch back from order mode, because the order list
		// replaced the previous one in listContainer.
		listView = new ListView(context);

		// shown while the list is empty
		TextView textView = new TextView(context);
		textView.setText(StringResources.scan_mngr_empty_text);
		textView.setTextSize(18f);

		int padding = 10;
		textView.setPadding(padding, padding, padding, padding);
		textView.setGravity(Gravity.CENTER);

		listView.setEmptyView(textView);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

				showEditDialog(position);
			}
		});

		// Clears whatever the previous mode left, then adds the list with weight 1 and the
		// empty-text view, which the list shows or hides itself.
		listContainer.removeAllViews();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE, 1.0f);

		listContainer.addView(listView, params);

		params = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
		params.gravity = Gravity.CENTER;

		listContainer.addView(textView, params);

		// The adapter shares codeInfos, so adapter.insert and adapter.remove in addCode and
		// removeCode change codeInfos too.
		adapter = new BarcodeAdapterNormal(this, context, codeInfos);

		listView.setAdapter(adapter);

		randomCheckBox.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.VISIBLE);
		actionLabel.setText(StringResources.btn_order);
	}

	private void showOrderList() {
		// Read once when the list is built; setRandomOrder rebuilds the list, so the drop
		// listener's copy stays current.
		final boolean sorting = randomCheckBox.isChecked();

		com.elvodex.list.widget.SwipeListView listViewSorting = new com.elvodex.list.widget.SwipeListView(context, null);
		// The controller drags rows by the drag_handle view and is set both as the float view
		// manager and as the touch listener, which sorting needs.
		com.elvodex.list.widget.SwipeController overrideController = new com.elvodex.list.widget.SwipeController(listViewSorting, ViewIds.drag_handle, 1, 0);
		overrideController.setSortEnabled(true);

		listViewSorting.setFloatViewManager(overrideController);
		listViewSorting.setOnTouchListener(overrideController);

		listViewSorting.setDropListener((from, to) -> {

			if (ignoreChanges)
				return;

			beginUpdate();

			// codeInfos and the adapter's description list are separate, so both are moved.
			// Example: a drop from 0 to 2 on [A,B,C] gives [B,C,A] in each.
			CodeInfo item = (CodeInfo) codeInfos.get(from);

			codeInfos.remove(from);
			codeInfos.add(to, item);

			// ArrayAdapter.remove drops the first equal string, so this relies on descriptions
			// being distinct; the add and edit dialogs disable OK for a name already in use.
			String desc = (String) adapter.getItem(from);
			adapter.remove(desc);
			adapter.insert(desc, to);

			// Check states belong to list positions, not rows, so after a move every position is
			// checked again from its CodeInfo's locked flag.
			if (sorting) {
				for (int i = 0; i < codeInfos.size(); i++) {
					listViewSorting.setItemChecked(i, ((CodeInfo) codeInfos.get(i)).locked);
				}
			}

			// The stored link order follows codeInfos, so it is saved only after both lists have
			// moved.
			saveOrder();

			endUpdate();

			if (analytics != null) {
				analytics.recordBarcodeEvent(BarcodeManagerEvent.ORDER_CHANGED);
			}
		});

		listView = listViewSorting;

		// Descriptions are copied in codeInfos order, so position i in the adapter is
		// codeInfos.get(i).
		List<String> allDescs = new ArrayList<String>();
		for (CodeInfo info : (List<CodeInfo>) codeInfos) {
			allDescs.add(info.desc);
		}

		// In random mode each row's checkbox marks the code as locked, and rows already locked
		// start checked.
		if (sorting) {
			listViewSorting.setChoiceMode(choiceMultiple);

			adapter = new BarcodeListAdapterDraggedChecks(this,
					context,
					LayoutIds.list_item_drag_check,
					ViewIds.text,
					allDescs);

			listViewSorting.setAdapter(adapter);

			for (int i = 0; i < codeInfos.size(); i++) {
				if (((CodeInfo) codeInfos.get(i)).locked) {
					listViewSorting.setItemChecked(i, true);
				}
			}

		} else {
			// Without random order there is nothing to lock, so rows show only the drag handle and
			// text.
			listViewSorting.setChoiceMode(ListView.CHOICE_MODE_NONE);

			adapter = new ArrayAdapter<String>(
					context,
					LayoutIds.list_item_drag_nocheck,
					ViewIds.text,
					allDescs);

			listViewSorting.setAdapter(adapter);
		}

		listContainer.removeAllViews();
		listContainer.addView(listView);

		randomCheckBox.setVisibility(View.VISIBLE);
		// The bottom buttons are hidden while sorting, and the random checkbox is shown in their
		// place.
		bottomLayout.setVisibility(View.GONE);
		actionLabel.setText(StringResources.btn_back);
	}

	private void loadCodes() {
		long[] codeIds;
		boolean[] lockedIds;

		if (alarmId == -11L) {
			randomCheckBox.setVisibility(View.GONE);
			codeIds = new long[0];
			lockedIds = new boolean[0];

		} else {
			// Columns come back in the requested order: 0 is the pipe-separated linked ids, 1 is
			// the random flag, 2 is the pipe-separated locked ids.
			Cursor c = barcodeDb.queryLinksForAlarm(alarmId, new String[] { "codes", "random", "lock" });

			// An alarm with no link row gets a default one, so later updateLinkCodes and
			// setLinkRandom calls have a row to change.
			if (!c.moveToFirst()) {
				barcodeDb.insertDefaultLink(alarmId);
				randomCheckBox.setChecked(false);

				codeIds = new long[0];
				lockedIds = new boolean[0];

			} else {
				randomCheckBox.setChecked(c.getInt(1) != 0);

				String codes = c.getString(0);
				if (codes.length() != 0) {
					// linked codes exist
					String[] linkedIds = codes.split("\\|");
					codeIds = new long[linkedIds.length];
					for (int i = 0; i < codeIds.length; i++) {
						codeIds[i] = Long.valueOf(linkedIds[i]);
					}

					lockedIds = new boolean[linkedIds.length];

					// get locked codes
					codes = c.getString(2);
					if (codes.length() > 0) {
						String[] lockIds = codes.split("\\|");
						for (int i = 0; i < lockIds.length; i++) {
							long currentId = Long.valueOf(lockIds[i]);

							for (int j = 0; j < codeIds.length; j++) {
								if (codeIds[j] == currentId) {
									lockedIds[j] = true;
									break;
								}
							}
						}
					}

				} else {
					// no linked codes
					codeIds = new long[0];
					lockedIds = new boolean[0];
				}
			}

			c.close();
		}

		// Both arrays are index-aligned, and an empty array pair yields a list of unlinked codes
		// only.
		buildCodeList(codeIds, lockedIds);
	}

	private void buildCodeList(long[] linkedIds, boolean[] lockedIds) {
		CodeInfo[] linkedCodes = new CodeInfo[linkedIds.length];
		// Linked codes go into the slot of their link position and unlinked ones into this list in
		// cursor order. On an empty cursor, moveToFirst leaves isAfterLast true, so the loop does
		// not run.
		Vector<CodeInfo> unlinkedCodes = new Vector<CodeInfo>();

		Cursor cursor = barcodeDb.queryCodes(new String[] { "_id", "desc", "code" });
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			long codeId = cursor.getLong(0);
			String codeDesc = cursor.getString(1);
			String codeText = cursor.getString(2);

			boolean found = false;
			for (int j = 0; j < linkedIds.length; j++) {
				if (linkedIds[j] == codeId) {
					found = true;
					linkedCodes[j] = new CodeInfo(codeId, codeDesc, codeText, true,
							lockedIds[j]);

					// Only the first matching slot is filled, so a duplicated linked id leaves a
					// null slot behind.
					break;
				}
			}

			if (!found) {
				unlinkedCodes.add(new CodeInfo(codeId, codeDesc, codeText, false,
						false));
			}

			cursor.moveToNext();
		}

		cursor.close();

		codeInfos = new ArrayList<CodeInfo>();
		codeInfos.addAll(Arrays.asList(linkedCodes));
		codeInfos.addAll(unlinkedCodes);
		// Drops the slots of linked ids that have no stored code and of duplicates. Example:
		// linked [5,9] with stored ids 3,5,7 gives [5,3,7].
		codeInfos.removeAll(Collections.singleton(null));
	}

	/**
	 * Writes the linked ids in list order and the locked subset. Example: [5 linked and locked, 3
	 * unlinked, 7 linked] gives "5|7" and "5"; with nothing linked both strings are empty.
	 */
	final void saveOrder() {
		String linked = "";
		String locked = "";

		for (int i = 0; i < codeInfos.size(); i++) {
			CodeInfo info = (CodeInfo) codeInfos.get(i);
			if (info.linked) {
				linked += info.id + "|";
				if (info.locked) {
					locked += info.id + "|";
				}
			}
		}

		// Each id was written with a trailing pipe, and the last one is cut off here.
		if (linked.length() > 0) {
			linked = linked.substring(0, linked.length() - 1);
		}

		if (locked.length() > 0) {
			locked = locked.substring(0, locked.length() - 1);
		}

		barcodeDb.updateLinkCodes(alarmId, linked, locked);
	}

	private void showInfo() {
		String desc;

		// The text depends on the mode: without an alarm it is base plus task text, in order mode
		// it is the order text alone, and otherwise it is base plus alarm text.
		if (alarmId == -11L) {
			desc = context.getString(StringResources.scan_mngr_info_base)
					+ context.getString(StringResources.scan_mngr_info_task);

			if (analytics != null) {
				analytics.recordBarcodeEvent(BarcodeManagerEvent.INFO_REG_OPENNED);
			}

		} else if (orderMode) {
			desc = context.getString(StringResources.scan_mngr_info_order);

			if (analytics != null) {
				analytics.recordBarcodeEvent(BarcodeManagerEvent.INFO_ORDER_OPENNED);
			}

		} else {
			desc = context.getString(StringResources.scan_mngr_info_base)
					+ context.getString(StringResources.scan_mngr_info_alarm);

			if (analytics != null) {
				analytics.recordBarcodeEvent(BarcodeManagerEvent.INFO_REG_OPENNED);
			}
		}

		DialogFactory.showTextDialog(context, desc).show();
	}

	private void toggleOrderMode() {
		// The right top button and a back press both come here, and each call rebuilds the list
		// for the new mode.
		orderMode = !orderMode;

		if (orderMode) {
			if (analytics != null) {
				analytics.recordBarcodeEvent(BarcodeManagerEvent.ORDER_OPENNED);
			}
			showOrderList();

		} else {
			showNormalList();
		}
	}

	final void startScan() {
		// The preference read in onCreate chooses the scanner for each scan.
		if (useBuiltInScanner) {
			startBuiltInScan();

		} else {
			startExternalScan();
		}
	}

	private void startExternalScan() {
		// The SCAN intent is used only when some activity resolves it; if none does, or if the
		// launch throws, the built-in scanner is started instead.
		if (this.isScannerAvailable(context)) {
			try {
				Intent intent = new Intent(
						"com.google.zxing.client.android.SCAN");
				// Its result comes back under requestScan and is read from the SCAN_RESULT extra.
				intent.putExtra("SAVE_HISTORY", false); // this stops saving
														// history

				startActivityForResult(intent,
						requestScan);

				return;

			} catch (Exception ex) {
				Logger.logStackTrace(ex);
			}
		}

		startBuiltInScan();
	}

	private void startBuiltInScan() {
		BarcodeScanIntegrator integrator = BarcodeScanIntegrator.fromFragment(this);
		// Automatic light is turned on only when the preference allows it, and the beep is always
		// turned off.
		if (lightEnabled) {
			integrator.setLightSettings(BarcodeScanIntegrator.LightSetting.LIGHT_AUTO);
		}

		integrator.setBeepEnabled(false);
		integrator.initiateScan();
	}

	final void openCopyDialog() {
		Intent intent = new Intent(context, AlarmSelectionScreen.class);
		intent.putExtra("text", getString(StringResources.scan_mngr_copy_text));
		intent.putExtra("title", getString(StringResources.btn_copy_from));
		// The current alarm is passed so the selection screen knows which alarm is the copy
		// target; the chosen id comes back under requestCopy.
		intent.putExtra("alarmLeft", alarmId);

		startActivityForResult(intent, requestCopy);
	}

	private void addCode(String code, String desc) {
		beginUpdate();

		// The new code is linked at the end of the list and unlocked, and saveOrder then adds its
		// id to the stored links.
		long newCodeId = barcodeDb.insertCode(code, desc);

		CodeInfo info = new CodeInfo(newCodeId, desc, code, true, false);
		// While the normal list is shown this adapter wraps codeInfos, so the insert also appends
		// to codeInfos and the size check below sees the new code.
		adapter.insert(info, codeInfos.size());

		saveOrder();

		if (codeInfos.size() == 1 && alarmId != -11L) {
			actionLabel.setVisibility(View.VISIBLE);
		}

		endUpdate();

		if (analytics != null) {
			analytics.recordBarcodeEvent(BarcodeManagerEvent.BARCODE_ADDED);
		}
	}

	private void renameCode(int position, String newNane) {
		beginUpdate();

		CodeInfo info = (CodeInfo) codeInfos.get(position);
		// The database row, the shared CodeInfo and the list view are all updated, and the order
		// list's description copy is rebuilt on its next build.
		barcodeDb.updateCodeField(info.id, "desc", newNane);

		info.desc = newNane;
		adapter.notifyDataSetChanged();

		saveOrder();

		endUpdate();

		if (analytics != null) {
			analytics.recordBarcodeEvent(BarcodeManagerEvent.BARCODE_RENAMED);
		}
	}

	private void confirmDelete(int position) {
		// In the normal list the adapter's item is the CodeInfo itself, which removeCode later
		// removes by identity.
		CodeInfo info = (CodeInfo) adapter.getItem(position);
		final long codeId = info.id;
		final CodeInfo item = info;

		Cursor c = barcodeDb.queryLinksWithCode(codeId, alarmId, new String[] { "alarmId", "codes", "lock" });

		// When any link rows come back, each linked alarm's time and description is listed and the
		// user must confirm; with none, the code is deleted at once.
		if (c.getCount() > 0) {
			boolean timeFormat = PreferencesHelper.getPreferences(context).getBoolean(
					getString(StringResources.time_format_key),
					true);

			String alarmInfo = "";

			AlarmDatabase alarmDb = AlarmDatabase.getInstance(context);

			// The alarm and barcode databases are dumped to the log at most once per call, however
			// many alarms lack a description.
			boolean dumped = false;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				long id = c.getLong(0);

				String time = DeviceUtils.formatTimeFromText(alarmDb.getAlarmTime(id), timeFormat);

				String desc = alarmDb.getAlarmDescription(id);
				if (desc == null) {
					if (!dumped) {
						dumped = true;
						alarmDb.dumpAlarms();
						barcodeDb.dumpAll();
					}

					Logger.log("error: desc=null for alarm " + id);
					desc = "Old data. Please ignore";

				} else if (desc.length() == 0) {
					desc = getString(StringResources.description_empty);
				}

				alarmInfo += time + " : " + desc + "\n";

				c.moveToNext();
			}

			// The $1 placeholder takes the list of alarm lines, one line per alarm.
			String text = getString(StringResources.scan_mngr_delete_alarms).replace("$1", alarmInfo);

			ButtonDialog dlg = DialogFactory.showStringNeutralDialog(context,
					StringResources.btn_delete,
					text,
					StringResources.btn_delete,
					StringResources.btn_cancel,
					new ButtonClickListener() {

						@Override
						public void onButtonClick(ButtonDialog dialog, int button) {
							// Button index 0 is the delete button; any other button only closes
							// the dialog.
							if (button == 0) {
								removeCode(codeId, item);
							}

							dialog.dismiss();
						}
					});

			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// The cursor stays open while the dialog is shown and is closed only once it
					// is dismissed.
					c.close();
				}
			});

			dlg.show();

		} else {
			removeCode(codeId, item);
			c.close();
		}
	}

	private void removeCode(long codeId, CodeInfo info) {
		// The adapter wraps codeInfos, so this also drops the code from codeInfos before saveOrder
		// rewrites the links without its id.
		adapter.remove(info);
		barcodeDb.deleteCode(codeId);

		if (codeInfos.size() == 0 && alarmId != -11L) {
			actionLabel.setVisibility(View.GONE);
		}

		saveOrder();

		if (analytics != null) {
			analytics.recordBarcodeEvent(BarcodeManagerEvent.BARCODE_DELETED);
		}
	}

	private void setRandomOrder(boolean flag) {
		// The flag is stored at once; the lock checkboxes then appear or disappear in the rebuilt
		// order list.
		barcodeDb.setLinkRandom(alarmId, flag);

		showOrderList();

		if (flag && analytics != null) {
			analytics.recordBarcodeEvent(BarcodeManagerEvent.ORDER_RANDOM_ENABLED);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Canceled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestCopy) {
				handleCopyResult(data);

			} else {
				String code = null;
				if (requestCode == requestScan) {
					code = data.getStringExtra("SCAN_RESULT");

				} else if (requestCode == BarcodeScanIntegrator.REQUEST_CODE) {
					// Results from the built-in integrator are parsed by BarcodeScanIntegrator;
					// any other request code leaves code null, which handleScannedCode ignores.
					code = BarcodeScanIntegrator.parseResult(requestCode, resultCode, data).getContents();
				}

				handleScannedCode(code);
			}
		}
	}

	private void handleCopyResult(Intent data) {
		// The selection screen returns the source alarm's id, and -1 is used when the extra is
		// missing.
		long id = data.getLongExtra("com.soldezo.alarmclock.alarm_id", -1L);

		// On success the codes are read again from the database and the normal list is rebuilt on
		// the new codeInfos; otherwise only a toast tells that nothing was copied.
		if (barcodeDb.copyLinks(id, alarmId)) {
			loadCodes();
			showNormalList();

			Toast.makeText(context,
					context.getString(StringResources.copy_finished),
					Toast.LENGTH_SHORT).show();

			if (analytics != null) {
				analytics.recordBarcodeEvent(BarcodeManagerEvent.COPY_FROM_USED);
			}

		} else {
			Toast.makeText(context,
					context.getString(StringResources.copy_nothing),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void handleScannedCode(final String contents) {
		if (contents != null) {
			Cursor cursor = barcodeDb.queryCodeByValue(contents);
			// A value that is already stored is not added twice; the error message names the
			// scanned value as $1 and the existing description as $2.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String desc = cursor.getString(cursor.getColumnIndex("desc"));
				String msg = getString(StringResources.scan_mngr_code_exists)
						.replace("$1", contents).replace("$2", desc);

				DialogFactory.showTitledTextDialog(context,
						getString(StringResources.error_string),
						msg).show();

			} else {
				showAddDialog(contents);
			}

			cursor.close();
		}
	}

	final void showEditDialog(final int position) {
		// The values are copied into final locals for the dialog callbacks; the rename uses the
		// position again, which codeInfos must still hold when OK is pressed.
		CodeInfo info = (CodeInfo) codeInfos.get(position);

		final long codeId = info.id;
		final String codeValue = info.code;
		final String codeDesc = info.desc;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE,
				DeviceUtils.NOT_SET));

		TextView descLabel = new TextView(context);
		descLabel.setText(getString(StringResources.scan_mngr_scanned_code) + " " + codeValue);
		layout.addView(descLabel);

		descLabel = new TextView(context);
		descLabel.setText(StringResources.scan_mngr_scanned_desc);
		layout.addView(descLabel);

		final EditText descEdit = new EditText(context);

		descEdit.setText(codeDesc);
		descEdit.requestFocus();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE,
				DeviceUtils.NOT_SET);

		params.bottomMargin = 5;

		layout.addView(descEdit, params);

		LinearLayout line = new LinearLayout(context);
		line.setOrientation(LinearLayout.HORIZONTAL);

		TextView deleteLabel = new TextView(context);
		deleteLabel.setText(StringResources.scan_mngr_edit_delete);
		deleteLabel.setTextSize(14f);
		line.addView(deleteLabel);

		TextButton deleteBtn = new TextButton(context);
		deleteBtn.setText(StringResources.btn_delete);
		deleteBtn.setTextSize(14f);

		LinearLayout.LayoutParams trashLayoutParams = new LinearLayout.LayoutParams(
				DeviceUtils.NOT_SET,
				DeviceUtils.NOT_SET);

		trashLayoutParams.leftMargin = 10;
		line.addView(deleteBtn, trashLayoutParams);

		layout.addView(line);

		final TextView error = new TextView(context);
		error.setTextColor(Color.RED);
		error.setVisibility(View.INVISIBLE);
		layout.addView(error);

		final ButtonDialog dlg = DialogFactory.showViewButtonsDialog(context,
				StringResources.scan_mngr_scanned_title,
				layout,
				StringResources.btn_ok,
				StringResources.btn_cancel,
				new ButtonClickListener() {

					@Override
					public void onButtonClick(ButtonDialog dialog, int button) {

						if (button == 0) {
							String newName = descEdit.getText().toString();

							// An unchanged name skips the database write and the rename event.
							if (!newName.equals(codeDesc)) {
								renameCode(position, newName);
							}
						}

						dialog.dismiss();
					}
				});

		descEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String newDesc = s.toString();

				// OK is button 0; it stays disabled while the name is empty or used by another
				// code, since this code's own id is excluded from the count.
				if (newDesc.length() == 0) {
					error.setVisibility(View.VISIBLE);
					error.setText(StringResources.name_empty);

					dlg.setButtonEnabled(0, false);

				} else if (barcodeDb.countCodesByDescExcluding(newDesc, codeId) > 0) {
					error.setVisibility(View.VISIBLE);
					error.setText(StringResources.name_used);

					dlg.setButtonEnabled(0, false);

				} else {
					error.setVisibility(View.INVISIBLE);
					dlg.setButtonEnabled(0, true);
				}
			}
		});

		// Clearing these flags lets the dialog window take focus and show the soft keyboard for
		// the text field, which the visible input state then opens.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dlg.show();

		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete confirmation is started and the edit dialog closes without renaming.
				confirmDelete(position);
				dlg.dismiss();
			}
		});

		if (analytics != null) {
			analytics.recordBarcodeEvent(BarcodeManagerEvent.BARCODE_PRESSED);
		}
	}

	private void showAddDialog(final String codeValue) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE,
				DeviceUtils.NOT_SET));

		TextView descLabel = new TextView(context);
		descLabel.setText(getString(StringResources.scan_mngr_scanned_code) + " " + codeValue);
		layout.addView(descLabel);

		descLabel = new TextView(context);
		descLabel.setText(StringResources.scan_mngr_scanned_desc);
		layout.addView(descLabel);

		final EditText descEdit = new EditText(context);
		// The error text starts visible with the empty-name message and OK starts disabled,
		// because the description field starts empty.
		descEdit.requestFocus();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE,
				DeviceUtils.NOT_SET);

		params.bottomMargin = 5;

		layout.addView(descEdit, params);

		final TextView error = new TextView(context);
		error.setTextColor(Color.RED);
		error.setText(StringResources.name_empty);
		layout.addView(error);

		final ButtonDialog dlg = DialogFactory.showViewButtonsDialog(context,
				StringResources.scan_mngr_scanned_title,
				layout,
				StringResources.btn_ok,
				StringResources.btn_cancel,
				new ButtonClickListener() {

					@Override
					public void onButtonClick(ButtonDialog dialog, int button) {

						if (button == 0) {
							String codeDesc = descEdit.getText().toString();

							addCode(codeValue, codeDesc);
						}

						dialog.dismiss();
					}
				});

		dlg.setButtonEnabled(0, false);

		descEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String desc = s.toString();

				if (desc.length() == 0) {
					error.setVisibility(View.VISIBLE);
					error.setText(getString(StringResources.name_empty));

					dlg.setButtonEnabled(0, false);

				} else {
					// Here -1 is passed as the excluded id, whereas the edit dialog passes the id
					// of the code being renamed.
					long num = barcodeDb.countCodesByDescExcluding(desc, -1);
					if (num > 0) {
						error.setVisibility(View.VISIBLE);
						error.setText(getString(StringResources.name_used));

						dlg.setButtonEnabled(0, false);

					} else {
						error.setVisibility(View.INVISIBLE);
						dlg.setButtonEnabled(0, true);
					}
				}
			}
		});

		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dlg.show();
	}

	private void setCodeChecked(int position, boolean value) {
		if (ignoreChanges)
			return;

		// In order mode a check locks or unlocks the code; in the normal list it links or unlinks
		// it from the alarm. Either way the links are saved again.
		if (orderMode) {
			CodeInfo info = (CodeInfo) codeInfos.get(position);
			info.locked = value;

			if (analytics != null) {
				analytics.recordBarcodeEvent(BarcodeManagerEvent.ORDER_RANDOM_LOCK_ENABLED);
			}

		} else {
			((CodeInfo) codeInfos.get(position)).linked = value;
		}

		saveOrder();
	}

	private void beginUpdate() {
		ignoreChanges = true;
	}

	private void endUpdate() {
		ignoreChanges = false;
	}

	@Override
	public boolean allowBackPress() {
		// In order mode back returns to the normal list and the press is consumed; otherwise the
		// screen-closed event is reported once before the default handling.
		if (orderMode) {
			toggleOrderMode();

			return false;

		} else {
			if (analytics != null) {
				analytics.onScreenClosed();
				analytics = null;
			}

			return super.allowBackPress();
		}
	}

	@Override
	public void onDestroy() {
		// Reported here only if the back press did not already report it and clear the field.
		if (analytics != null) {
			analytics.onScreenClosed();
			analytics = null;
		}

		super.onDestroy();
	}

	@Override
	public void onLeftClicked() {
		showInfo();
	}

	@Override
	public void onRightClicked() {
		toggleOrderMode();
	}

	public static boolean isScannerAvailable(Context context) {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		// MATCH_DEFAULT_ONLY limits the result to activities that can handle the implicit intent
		// as startActivityForResult sends it.
		List<ResolveInfo>list =context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}

	/**
	 * One stored code: its row id, description and value, whether it is linked to this alarm and
	 * whether it is locked in random order.
	 */
	static class CodeInfo {
		long id;
		String desc;
		String code;
		boolean linked;
		boolean locked;

		CodeInfo(long id, String desc, String code, boolean linked, boolean locked) {
			this.id = id;
			this.desc = desc;
			this.code = code;
			this.linked = linked;
			this.locked = locked;
		}
	}

	/**
	 * Normal list: each row shows a code's description and a checkbox for its link to this alarm.
	 * The adapter works on codeInfos itself, so insert and remove change that list.
	 */
	static class BarcodeAdapterNormal extends ArrayAdapter<CodeInfo> {
		final BarcodeManagerFragment fragment;

		BarcodeAdapterNormal(BarcodeManagerFragment fragment, Context context, List codeInfos) {
			super(context, 0, codeInfos);
			this.fragment = fragment;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are views this method built before: child 0 is the text and child 1 is
			// the checkbox.
			LinearLayout row = (LinearLayout) convertView;
			TextView text;
			CheckBox checkBox;
			if (row == null) {
				row = new LinearLayout(getContext());
				row.setGravity(Gravity.CENTER_VERTICAL);
				text = new TextView(getContext());
				text.setTextSize(18f);
				text.setPadding(10, 10, 10, 10);
				row.addView(text, new LinearLayout.LayoutParams(0, DeviceUtils.NOT_SET, 1.0f));
				checkBox = new CheckBox(getContext());
				// Not focusable, so a tap on the row still reaches the list's item click.
				checkBox.setFocusable(false);
				row.addView(checkBox);
			} else {
				text = (TextView) row.getChildAt(0);
				checkBox = (CheckBox) row.getChildAt(1);
			}

			CodeInfo info = getItem(position);
			text.setText(info.desc);

			// Without an alarm there is nothing to link, so the checkbox is hidden.
			checkBox.setOnCheckedChangeListener(null);
			// With the old listener removed just before, this setChecked does not call
			// setCodeChecked for the position the recycled row used to show.
			checkBox.setChecked(info.linked);
			checkBox.setVisibility(fragment.alarmId == -11L ? View.GONE : View.VISIBLE);
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					fragment.setCodeChecked(position, isChecked);
				}
			});
			return row;
		}
	}

	/**
	 * Order list in random mode: a row's checkbox locks the code at its place.
	 */
	static class BarcodeListAdapterDraggedChecks extends ArrayAdapter<String> {
		final BarcodeManagerFragment fragment;

		BarcodeListAdapterDraggedChecks(BarcodeManagerFragment fragment, Context context, int layout,
				int textViewResourceId, List<String> descs) {
			super(context, layout, textViewResourceId, descs);
			this.fragment = fragment;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The superclass inflates the given row layout and sets the description text; the
			// checkbox is looked up in that layout.
			View v = super.getView(position, convertView, parent);
			CheckBox checkBox = (CheckBox) v.findViewById(ViewIds.checkable);
			// Rows are recycled, so each call rebinds the checkbox to this position.
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					fragment.setCodeChecked(position, isChecked);
					// Keeps the list's own checked state for this position in line with the
					// checkbox, since the drop listener restores checks from the locked flags.
					fragment.listView.setItemChecked(position, isChecked);
				}
			});
			return v;
		}
	}
}
