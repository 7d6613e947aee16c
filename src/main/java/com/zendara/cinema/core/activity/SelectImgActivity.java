/*
 * Lets the user pick images from device storage, grouped by folder. scanImages queries MediaStore
 * for JPEG and PNG rows on a background thread and keeps one ImageDir per parent folder, with its
 * first image and an on-disk image count. It also tracks the running total and the folder with the
 * most images. When the scan ends, the handler shows that folder in the grid and builds the folder
 * popup; picking a folder in the popup rebuilds the grid the same way. A null select_type turns on
 * multi-select with a preview screen, while any other value sends a single clicked image's full
 * path to ChangeUserIconActivity.
 */
package com.zendara.cinema.core.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.selectImg.DirPopupWindow;
import com.zendara.cinema.core.selectImg.ImageDir;
import com.zendara.cinema.core.selectImg.SelectImgAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SelectImgActivity extends BaseActivity implements
		DirPopupWindow.OnDirSelectedListener {
	/**
	 * 所有文件夹中的图片总数
	 */
	private int totalCount = 0;
	/**
	 * 已扫描过的文件夹路径
	 */
	private HashSet<String> dirPaths = new HashSet<String>();
	/**
	 * 当前展示的文件夹（初始为图片数量最多的文件夹）
	 */
	private File largestDir;
	/**
	 * Highest per-folder count seen so far; the strict > check means a folder that ties keeps the
	 * earlier one as largestDir.
	 */
	private int maxImageCount;
	private GridView gridView;
	/**
	 * 当前扫描的文件夹中的图片数量
	 */
	private int currentCount;
	/**
	 * 当前文件夹中的图片名
	 */
	private List<String> imageNames;
	/**
	 * Filled by the scan thread and then handed to the popup, so it must be complete before
	 * initDirPopup runs.
	 */
	private List<ImageDir> dirList = new ArrayList<ImageDir>();
	private TextView chooseDirView;
	private TextView totalCountView;
	private RelativeLayout bottomLayout;
	/**
	 * Used only to size the popup, at 70% of this height.
	 */
	private int screenHeight;
	private DirPopupWindow dirPopup;
	private SelectImgAdapter imageAdapter;
	/**
	 * Null means multi-select mode, which shows the selected count in the menu and opens the
	 * preview on click.
	 */
	private String selectType;

	// 图片选中状态，按位置记录
	public static Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();

	@Override
	protected void initContent(Bundle savedInstanceState) {
		inflateContent(R.layout.activity_select_img);
		showLoading();
		setTopBarTitle("选择图片");
		// 获得屏幕高度
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		// 接收从前方传来的值
		Intent intent = getIntent();
		selectType = intent.getStringExtra("select_type");
		initViews();
		// The bottom click is bound after starting the scan, and its listener returns early while
		// dirPopup is still null.
		scanImages();
		// 添加监听
		bindBottomClick();
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.id_gridView);
		chooseDirView = (TextView) findViewById(R.id.id_choose_dir);
		totalCountView = (TextView) findViewById(R.id.id_total_count);
		bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);
		if (selectType == null) {
			showMenuText("选择(" + SelectImgAdapter.selectedImages.size()
					+ ")");
		}
	}

	private void scanImages() {
		// Without mounted storage no message is ever sent, so the popup is never built and tapping
		// the bottom bar does nothing.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			fadeOutLoadingMask();
			return;
		}
		// 开启新线程读取数据
		new Thread(new Runnable() {
			@Override
			public void run() {

				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

				// 获取与内容提供者的连接
				ContentResolver cr = getContentResolver();
				// 配置要获取的内容(此处的mineType为图片的类型)
				Cursor cursor = cr.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
				String firstImage = null;
				// 判断是否还有下一个
				while (cursor.moveToNext()) {
					// 获取图片路径path
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					if (firstImage == null) {  // 第一个图片
						firstImage = path;
					}
					File parentFile = new File(path).getParentFile();
					if (parentFile == null) {
						continue;
					}
					String dirPath = parentFile.getAbsolutePath();
					ImageDir imageDir = null;
					// 如果这个路径已经加载过直接跳过(如果在Set中存在)
					if (dirPaths.contains(dirPath)) {
						continue;
					} else {  // 第一次遇到该文件夹
						dirPaths.add(dirPath);
						imageDir = new ImageDir();
						imageDir.setDir(dirPath);
						imageDir.setFirstImagePath(path);
					}
					// 获取文件夹中后缀为 .jpg .png .jpeg 的文件
					String[] list = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							// 如果返回值为true，放入结果集，false直接筛除
							return filename.endsWith(".jpg")
									|| filename.endsWith(".png")
									|| filename.endsWith(".jpeg");
						}
					});
					// File.list returns null when the folder cannot be read; such a folder stays
					// in dirPaths but gets no entry.
					if (list == null) {
						continue;
					}
					// 把图片数量放进去
					currentCount = list.length;
					// Example: folder a with 3 images and b with 5 give totalCount 8, and b
					// becomes largestDir.
					totalCount = totalCount + currentCount;
					// 把图片数量放入imageDir中
					imageDir.setCount(currentCount);
					dirList.add(imageDir);
					// 统计数量最多的文件夹
					if (currentCount > maxImageCount) {
						maxImageCount = currentCount;
						largestDir = parentFile;
					}
				}
				cursor.close();
				dirPaths = null;
				// 通知Handler扫描图片完成
				handler.sendEmptyMessage(0x110);
			}
		}).start();

	}

	/**
	 * 添加监听
	 */
	private void bindBottomClick() {
		bottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dims the window to 0.3 alpha while the popup is open. The dismiss listener
				// restores it to 1. Until the scan has made it there are no folders to show.
				if (dirPopup == null) {
					return;
				}
				dirPopup.setAnimationStyle(R.style.anim_popup_dir);
				dirPopup.showAsDropDown(bottomLayout, 0, 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.3f;
				getWindow().setAttributes(lp);
			}
		});

	}

	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, the main
	 * thread, so the UI updates in handleMessage are allowed; msg.what is not checked.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The popup is built last, after the scan has finished filling dirList.
			fadeOutLoadingMask();
			// 展示最大的文件夹
			showCurrentDir();
			// 初始化popupWindow
			initDirPopup();
		}
	};

	/**
	 * 展示当前图片路径下的图片
	 */
	private void showCurrentDir() {
		// Stays null when no folder had more than zero images, because maxImageCount starts at 0
		// and the comparison is strict.
		if (largestDir == null) {
			Toast.makeText(getApplicationContext(), "一张图片没扫描到",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The folder is listed again here with the same filter, so grid positions index the names
		// as they are on disk now.
		imageNames = Arrays.asList(largestDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".jpg") || filename.endsWith(".png")
						|| filename.endsWith(".jpeg");
			}
		}));
		checkedMap.clear();
		for (int i = 0; i < imageNames.size(); i++) {
			checkedMap.put(i, false);
		}
		// The last argument is true in multi-select mode.
		imageAdapter = new SelectImgAdapter(this, imageNames,
				R.layout.grid_item, largestDir.getAbsolutePath(),
				selectType == null);
		gridView.setAdapter(imageAdapter);
		bindImageSelectListener();
		// Shows the total over all folders; onDirSelected shows the chosen folder's own count
		// instead.
		totalCountView.setText(totalCount + "张");
	}

	/**
	 * 初始化PopupWindow
	 */
	private void initDirPopup() {
		// 宽度铺满，高度为屏幕高度的70%
		dirPopup = new DirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (screenHeight * 0.7), dirList, LayoutInflater.from(
				getApplicationContext()).inflate(R.layout.list_dir, null));
		// Undoes the 0.3 dimming set when the popup was opened.
		dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		dirPopup.setOnDirSelectedListener(this);
	}

	@Override
	public void OnBaseMenuClick(View view) {
		super.OnBaseMenuClick(view);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void bindImageSelectListener() {
		imageAdapter.setOnSelectChangeListener(new SelectImgAdapter.OnSelectChangeListener() {
			@Override
			public void onSelectedCountChanged(int selectedCount) {
				showMenuText("选择(" + selectedCount + ")");
			}

			@Override
			public void onImageClick(int position, String path,
									 String imageName) {
				// Request code 1 lets onActivityResult refresh the count and grid after the
				// preview. In the other mode the full path is joined by hand, for example
				// "/sdcard/DCIM" + "/" + "a.jpg".
				if (selectType == null) {
					Intent intent = new Intent(SelectImgActivity.this,
							ShowSelectImgActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("mDirPath", path);
					startActivityForResult(intent, 1);
				} else {
					String imagePath = new StringBuilder().append(path)
							.append("/").append(imageName).toString();
					Intent intent = new Intent(SelectImgActivity.this,
							ChangeUserIconActivity.class);
					intent.putExtra("image_path", imagePath);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked: whenever the preview returns, the menu count and the
		// grid are redrawn from SelectImgAdapter.selectedImages.
		if (requestCode == 1) {
			if (requestCode == 1) {
				showMenuText("选择("
						+ SelectImgAdapter.selectedImages.size() + ")");
				imageAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 选择文件夹
	 */
	@Override
	public void onDirSelected(ImageDir dir) {
		// Repeats showCurrentDir for the chosen folder, reusing largestDir as the current folder.
		// It also shows the folder's scanned count and name, then dismisses the popup, which
		// restores the window alpha.
		largestDir = new File(dir.getDir());
		imageNames = Arrays.asList(largestDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".jpg") || filename.endsWith(".png")
						|| filename.endsWith(".jpeg");
			}
		}));
		checkedMap.clear();
		for (int i = 0; i < imageNames.size(); i++) {
			checkedMap.put(i, false);
		}
		imageAdapter = new SelectImgAdapter(this, imageNames,
				R.layout.grid_item, largestDir.getAbsolutePath(),
				selectType == null);
		gridView.setAdapter(imageAdapter);
		bindImageSelectListener();
		totalCountView.setText(dir.getCount() + "张");
		chooseDirView.setText(dir.getName());
		dirPopup.dismiss();
	}
}
