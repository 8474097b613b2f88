/*
 * Lets the user browse folders, starting at the root, and pick one as the download or import
 * location. initData reads the action type from the intent and fills the list through listFolders.
 * The action button runs confirmPath, which checks that the path is a readable, writable directory
 * with enough space. If it passes, finishWithPath stores it in PathManager and closes the screen.
 * A right swipe anywhere also closes the screen.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SimpleAdapter;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.config.PathManager;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.chinaacc.jijiao.bj.phone.ui.view.PathView;
import com.obdera.frame.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathActivity extends BaseUiActivity {
	List<Map<String, Object>> folderItems; // 当前目录下的所有文件夹
	private String actionType; // 行为：下载 (download) / 导入 (import)
	PathView pathView;
	/**
	 * Starts at the root, which confirmPath treats as no selection and listFolders treats as
	 * having no parent entry.
	 */
	String currentPath = "/"; // 当前路径

	@Override
	protected void setContentLayout() {
		pathView = new PathView();
		setContentView(pathView.createContentView(this));
	}

	@Override
	protected void bindListeners() {
		// 设置监听事件
		pathView.setPathSelectListener(new PathSelectListener(this));
		// 确定选择路径的按钮
		pathView.setActionButtonListener(this);
	}

	@Override
	protected void initData() {
		// 获取行为类型
		actionType = pathView.getActionType(getIntent());
		// 显示当前路径和可用空间
		pathView.setPathText(getString(R.string.setting_import_path, currentPath));
		pathView.setFreeSpaceText(getString(R.string.setting_download_free_space, 0));
		// 列出当前目录下的所有文件夹
		folderItems = listFolders();
		// Only the img and title keys are shown in each row; the info key holds the folder's full
		// path but is not displayed.
		pathView.setAdapter(new SimpleAdapter(this, folderItems, R.layout.folder_item, new String[] { "img", "title" },
				new int[] { R.id.folder_icon, R.id.folder_title }));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionButton:// 选择当前目录的地址下面，需要判断一些东西，踢出非法的
			confirmPath();
		default:
			break;
		}
	}

	private void confirmPath() {
		// 未选择路径是不允许的
		if (currentPath.equals("/")) {
			showToast(getString(R.string.select_path));
		} else {
			File currentFile = new File(currentPath);
			// 选择的路径是非法的
			if (!(currentFile.canRead() && currentFile.canWrite()
					&& currentFile.exists() && currentFile.isDirectory())) {
				showToast(this.getString(R.string.path_invalid));
			} else {
				// 选择的路径可用空间小于50，也是不行的
				if (StorageUtil.getAvailableSize(currentPath) < 50L) {
					showToast(this.getString(R.string.path_no_space));
				} else { // 通过检查，保存路径并返回
					finishWithPath(currentPath);
				}
			}
		}
	}

	/**
	 * 展示当前路径下面的所有文件夹
	 */
	final List<Map<String, Object>> listFolders() {
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		File currentFolder = new File(currentPath);
		File[] files = currentFolder.listFiles();
		// 如果不是根目录，加一个返回上层的选项
		if (!currentPath.equals("/")) {
			// Away from the root, an entry pointing to the parent folder is added first, so it
			// always sits at position 0.
			Map<String, Object> folderItem = new HashMap<String, Object>();
			folderItem.put("title", "返回上级目录");
			folderItem.put("info", currentFolder.getParent());
			folderItem.put("img", R.drawable.folder);
			listItem.add(folderItem);
		}
		// 如果是文件夹把文件夹的信息显现出来
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					Map<String, Object> folderItem = new HashMap<String, Object>();
					folderItem.put("title", files[i].getName());
					folderItem.put("info", files[i].getPath());
					folderItem.put("img", R.drawable.folder);
					listItem.add(folderItem);
				}
			}
		}
		return listItem;
	}

	/**
	 * 选择完成后，保存路径并返回
	 */
	private void finishWithPath(String currentPath) {
		// Download gets result code 0 and import gets 1; any other action type saves nothing and
		// sets no result, yet the screen still finishes.
		if (actionType.equals("download")) {
			PathManager.getInstance().setDownloadPath(currentPath);
			setResult(0, new Intent());
		} else if (actionType.equals("import")) {
			PathManager.getInstance().setImportPath(currentPath);
			setResult(1, new Intent());
		}
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 执行返回动作
		if (SwipeDetector.isRightSwipe(ev, true)) {
			// 滑动退出
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

}
