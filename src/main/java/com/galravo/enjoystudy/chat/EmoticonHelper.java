package com.galravo.enjoystudy.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.vo.EmoticonPackageListVO;
import com.galravo.enjoystudy.vo.EmoticonsPackageVO;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.EmoticonAdapter;

/**
 * Emoticons: the basic set (codes such as "[微笑]" in text, shown as drawables) and the
 * downloaded packages (big emoticons sent as chat messages), plus the panel that picks them.
 * Package files live under files/emoticons/PACKAGE_ID/: emoticons.json (the package's
 * EmoticonsPackageVO) beside its png/gif files.
 */
public class EmoticonHelper {

	// The basic set ships in the assets; its png names are drawable names.
	private static final String BASIC_ASSET = "emoticons/basic.json";
	private static final String PACKAGE_DIR = "emoticons";
	private static final String PACKAGE_CONFIG = "emoticons.json";
	private static final String PACKAGE_LIST_FILE = "packagelist.json";
	private static final String DELETE_CODE = "delete_expression";
	// A code is a bracketed name of one to four characters, as MessageNotifier expects.
	private static final Pattern CODE_PATTERN = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");
	// Basic pages hold 3 rows of 7 with the delete key last; big emoticons 2 rows of 4.
	private static final int BASIC_COLUMNS = 7;
	private static final int BASIC_PAGE_SIZE = 20;
	private static final int BIG_COLUMNS = 4;
	private static final int BIG_PAGE_SIZE = 8;

	private static EmoticonHelper instance;

	/** Packages the server offers, with isInstalled telling which are on this device. */
	public EmoticonPackageListVO emoticonPackageListData = new EmoticonPackageListVO();
	/** The last list saved on this device, used until the server answers. */
	public EmoticonPackageListVO emoticonPackageListCache = new EmoticonPackageListVO();

	private Context appContext;
	private EmoticonsPackageVO basicPackage;
	// Both the simplified and the traditional code map to the drawable name.
	private final Map<String, String> basicCodes = new HashMap<>();
	private final List<EmoticonsPackageVO> installedPackages = new ArrayList<>();

	// The panel currently shown; dropped again by recycle().
	private Activity activity;
	private ViewPager pager;
	private LinearLayout dotLayout;
	private HorizontalScrollView categoryScroll;
	private LinearLayout categoryLayout;
	private EditText editText;
	private View keyboardModeButton;
	private EmoticonCallback callback;
	private int currentCategory;

	public interface EmoticonCallback {
		void onEmoticonSelected(String text, int emoticonGroupType, String emoticonPackageID, String emoticonName);

		void onExpressionChanged();
	}

	public static synchronized EmoticonHelper getInstance() {
		if (instance == null) {
			instance = new EmoticonHelper();
		}
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
		loadBasic(appContext);
		EmoticonPackageListVO cached = null;
		try {
			String json = readText(new FileInputStream(new File(getEmoticonRoot(appContext), PACKAGE_LIST_FILE)));
			cached = EmoticonPackageListVO.buildFromJsonObject(new JSONObject(json));
		} catch (Exception e) {
			// No list saved yet.
		}
		emoticonPackageListCache.copyValue(cached);
		emoticonPackageListData.copyValue(emoticonPackageListCache);
		loadInstalledPackages();
	}

	/**
	 * Marks which offered packages are on this device and saves the list as the new cache.
	 */
	public void syncInstalledEmoticonPackageData() {
		Context context = appContext;
		if (context == null) {
			return;
		}
		for (EmoticonPackageListVO.EmoticonPackageVO p : emoticonPackageListData.emoticonPackageList) {
			p.isInstalled = new File(getPackageDir(context, String.valueOf(p.packageID)), PACKAGE_CONFIG).isFile();
		}
		emoticonPackageListCache.copyValue(emoticonPackageListData);
		try {
			File root = getEmoticonRoot(context);
			root.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(root, PACKAGE_LIST_FILE));
			try {
				out.write(emoticonPackageListCache.toJSONString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the installed packages from the package list and rebuilds the open panel.
	 */
	public void refreshExpression() {
		loadInstalledPackages();
		if (pager != null) {
			buildCategories();
		}
		if (callback != null) {
			callback.onExpressionChanged();
		}
	}

	public void initExpression(Activity activity, ViewPager pager, LinearLayout dotLayout,
			HorizontalScrollView categoryScroll, LinearLayout categoryLayout, EditText editText) {
		initExpression(activity, pager, dotLayout, categoryScroll, categoryLayout, editText, null, null);
	}

	/**
	 * Builds the panel. Only with a callback are the downloaded packages offered, since their
	 * emoticons are sent as messages rather than typed into the text.
	 */
	public void initExpression(Activity activity, ViewPager pager, LinearLayout dotLayout,
			HorizontalScrollView categoryScroll, LinearLayout categoryLayout, EditText editText,
			View keyboardModeButton, EmoticonCallback callback) {
		this.activity = activity;
		this.pager = pager;
		this.dotLayout = dotLayout;
		this.categoryScroll = categoryScroll;
		this.categoryLayout = categoryLayout;
		this.editText = editText;
		this.keyboardModeButton = keyboardModeButton;
		this.callback = callback;
		if (appContext == null) {
			init(activity);
		}
		loadBasic(activity);
		buildCategories();
	}

	/**
	 * The panel of the comment and post screens: the basic set typed into the text. The screens
	 * pass their own number as the last argument; the panel is the same for each.
	 */
	public void initExpression(Activity activity, ViewPager pager, LinearLayout dotLayout,
			HorizontalScrollView categoryScroll, LinearLayout categoryLayout, EditText editText, int from) {
		initExpression(activity, pager, dotLayout, categoryScroll, categoryLayout, editText, null, null);
	}

	/** Lets go of the panel's views when its screen pauses. */
	public void recycle() {
		activity = null;
		pager = null;
		dotLayout = null;
		categoryScroll = null;
		categoryLayout = null;
		editText = null;
		keyboardModeButton = null;
		callback = null;
	}

	public static Spannable getEmoticonText(Context context, CharSequence text) {
		SpannableString ss = new SpannableString(text == null ? "" : text);
		addEmoticon(context, ss);
		return ss;
	}

	/** Puts an image span over every basic code in the text. */
	public static void addEmoticon(Context context, SpannableString ss) {
		if (ss == null || ss.length() == 0) {
			return;
		}
		EmoticonHelper helper = getInstance();
		helper.loadBasic(context);
		Matcher m = CODE_PATTERN.matcher(ss);
		while (m.find()) {
			String name = helper.basicCodes.get(m.group());
			if (name == null) {
				continue;
			}
			Drawable d = getEmoticonDrawable(context, name);
			if (d != null) {
				ss.setSpan(new EmoticonSpan(d, m.group()), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/** Text without emoticons, e.g. for notices: each basic code reads "[表情]". */
	public static String filterEmoticonString(String text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		EmoticonHelper helper = getInstance();
		if (helper.appContext != null) {
			helper.loadBasic(helper.appContext);
		}
		StringBuffer sb = new StringBuffer();
		Matcher m = CODE_PATTERN.matcher(text);
		while (m.find()) {
			m.appendReplacement(sb, helper.basicCodes.containsKey(m.group()) ? "[表情]" : Matcher.quoteReplacement(m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * A code is either a file of a package (its absolute path) or a drawable name of the basic
	 * set.
	 */
	public static Drawable getEmoticonDrawable(Context context, String code) {
		if (TextUtils.isEmpty(code)) {
			return null;
		}
		File file = new File(code);
		if (file.isFile()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		}
		int id = context.getResources().getIdentifier(code, "drawable", context.getPackageName());
		return id == 0 ? null : context.getResources().getDrawable(id);
	}

	/** The file of one emoticon of an installed package, or null when it is not here. */
	public static File getEmoticonFileByPackageId(Context context, String packageID, String emoticonName) {
		if (TextUtils.isEmpty(packageID) || TextUtils.isEmpty(emoticonName)) {
			return null;
		}
		File file = new File(getPackageDir(context, packageID), emoticonName);
		return file.isFile() ? file : null;
	}

	private static File getEmoticonRoot(Context context) {
		return new File(context.getFilesDir(), PACKAGE_DIR);
	}

	private static File getPackageDir(Context context, String packageID) {
		return new File(getEmoticonRoot(context), packageID);
	}

	private synchronized void loadBasic(Context context) {
		if (basicPackage != null) {
			return;
		}
		try {
			String json = readText(context.getAssets().open(BASIC_ASSET));
			EmoticonsPackageVO vo = EmoticonsPackageVO.buildFromJsonObject(new JSONObject(json));
			for (EmoticonsPackageVO.EmoticonVO e : vo.emoticons) {
				e.code = stripExtension(e.png);
				if (!TextUtils.isEmpty(e.chs)) {
					basicCodes.put(e.chs, e.code);
				}
				if (!TextUtils.isEmpty(e.cht)) {
					basicCodes.put(e.cht, e.code);
				}
			}
			basicPackage = vo;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadInstalledPackages() {
		installedPackages.clear();
		if (appContext == null) {
			return;
		}
		for (EmoticonPackageListVO.EmoticonPackageVO p : emoticonPackageListData.emoticonPackageList) {
			if (!p.isInstalled) {
				continue;
			}
			File dir = getPackageDir(appContext, String.valueOf(p.packageID));
			try {
				String json = readText(new FileInputStream(new File(dir, PACKAGE_CONFIG)));
				EmoticonsPackageVO vo = EmoticonsPackageVO.buildFromJsonObject(new JSONObject(json));
				vo.packageID = p.packageID;
				for (EmoticonsPackageVO.EmoticonVO e : vo.emoticons) {
					e.code = new File(dir, e.png).getAbsolutePath();
				}
				if (!vo.emoticons.isEmpty()) {
					installedPackages.add(vo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void buildCategories() {
		final List<EmoticonsPackageVO> categories = new ArrayList<>();
		if (basicPackage != null) {
			categories.add(basicPackage);
		}
		if (callback != null) {
			categories.addAll(installedPackages);
		}
		if (categoryLayout != null) {
			categoryLayout.removeAllViews();
			int width = dp(60);
			for (int i = 0; i < categories.size(); i++) {
				final int index = i;
				ImageView icon = new ImageView(activity);
				icon.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
				icon.setPadding(dp(8), dp(6), dp(8), dp(6));
				icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				List<EmoticonsPackageVO.EmoticonVO> list = categories.get(i).emoticons;
				if (!list.isEmpty()) {
					icon.setImageDrawable(getEmoticonDrawable(activity, list.get(0).code));
				}
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showCategory(categories, index);
					}
				});
				categoryLayout.addView(icon);
			}
		}
		if (currentCategory >= categories.size()) {
			currentCategory = 0;
		}
		showCategory(categories, currentCategory);
	}

	private void showCategory(List<EmoticonsPackageVO> categories, int index) {
		if (pager == null || categories.isEmpty()) {
			return;
		}
		currentCategory = index;
		if (categoryLayout != null) {
			for (int i = 0; i < categoryLayout.getChildCount(); i++) {
				categoryLayout.getChildAt(i).setBackgroundColor(i == index ? 0xFFE0E0E0 : Color.TRANSPARENT);
			}
			if (categoryScroll != null && index < categoryLayout.getChildCount()) {
				categoryScroll.smoothScrollTo(categoryLayout.getChildAt(index).getLeft(), 0);
			}
		}

		final EmoticonsPackageVO pkg = categories.get(index);
		boolean basicRows = pkg.groupType == 0 || pkg.groupType == 1;
		// Only the basic set is typed into text, so only its pages carry a delete key.
		boolean typed = pkg == basicPackage;
		int pageSize = basicRows ? BASIC_PAGE_SIZE : BIG_PAGE_SIZE;
		final List<View> pages = new ArrayList<>();
		List<EmoticonsPackageVO.EmoticonVO> all = pkg.emoticons;
		for (int start = 0; start < all.size(); start += pageSize) {
			List<EmoticonsPackageVO.EmoticonVO> page = new ArrayList<>(all.subList(start, Math.min(all.size(), start + pageSize)));
			if (typed) {
				EmoticonsPackageVO.EmoticonVO delete = new EmoticonsPackageVO.EmoticonVO();
				delete.code = DELETE_CODE;
				page.add(delete);
			}
			GridView grid = new GridView(activity);
			grid.setNumColumns(basicRows ? BASIC_COLUMNS : BIG_COLUMNS);
			grid.setVerticalSpacing(dp(8));
			grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			grid.setAdapter(new EmoticonAdapter(activity, page, pkg.groupType, pkg.showName == 1));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					EmoticonsPackageVO.EmoticonVO e = ((EmoticonAdapter) parent.getAdapter()).getExpression(position);
					onEmoticonClick(pkg, e);
				}
			});
			pages.add(grid);
		}

		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.clearOnPageChangeListeners();
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		if (dotLayout != null) {
			dotLayout.removeAllViews();
			// A single page needs no dots.
			for (int i = 0; pages.size() > 1 && i < pages.size(); i++) {
				ImageView dot = new ImageView(activity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
				lp.leftMargin = lp.rightMargin = dp(3);
				dot.setLayoutParams(lp);
				dotLayout.addView(dot);
			}
		}
		selectDot(0);
	}

	private void selectDot(int position) {
		if (dotLayout == null) {
			return;
		}
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			((ImageView) dotLayout.getChildAt(i)).setImageResource(
					i == position ? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused);
		}
	}

	private void onEmoticonClick(EmoticonsPackageVO pkg, EmoticonsPackageVO.EmoticonVO e) {
		if (e == null) {
			return;
		}
		if (DELETE_CODE.equals(e.code)) {
			deleteBeforeCursor();
			return;
		}
		String name = "CN".equalsIgnoreCase(Locale.getDefault().getCountry()) ? e.chs : e.cht;
		if (pkg != basicPackage) {
			if (callback != null) {
				// A moving emoticon is shown from its gif, the others from their png.
				String file = pkg.groupType == 3 && !TextUtils.isEmpty(e.gif) ? e.gif : e.png;
				callback.onEmoticonSelected(TextUtils.isEmpty(name) ? "[表情]" : name, pkg.groupType,
						String.valueOf(pkg.packageID), file);
			}
			return;
		}
		if (editText == null || TextUtils.isEmpty(name)) {
			return;
		}
		// In voice mode the chat screen hides the text box; typing an emoticon brings it back.
		if (keyboardModeButton != null && keyboardModeButton.getVisibility() == View.VISIBLE) {
			keyboardModeButton.performClick();
		}
		Editable text = editText.getText();
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		text.replace(Math.min(start, end), Math.max(start, end), getEmoticonText(activity, name));
	}

	// Removes the code or the character before the cursor.
	private void deleteBeforeCursor() {
		if (editText == null) {
			return;
		}
		Editable text = editText.getText();
		int end = editText.getSelectionStart();
		if (end < 0) {
			end = text.length();
		}
		if (end == 0) {
			return;
		}
		int start = end - 1;
		if (text.charAt(end - 1) == ']') {
			int open = text.toString().lastIndexOf('[', end - 1);
			if (open >= 0 && basicCodes.containsKey(text.subSequence(open, end).toString())) {
				start = open;
			}
		}
		text.delete(start, end);
	}

	private int dp(int value) {
		return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static String stripExtension(String name) {
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static String readText(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** An emoticon drawn as high as the line of text it stands in. */
	private static class EmoticonSpan extends ImageSpan {

		EmoticonSpan(Drawable drawable, String source) {
			super(drawable, source, ALIGN_BOTTOM);
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			Paint.FontMetricsInt m = paint.getFontMetricsInt();
			int size = m.descent - m.ascent;
			getDrawable().setBounds(0, 0, size, size);
			return super.getSize(paint, text, start, end, fm);
		}
	}
}
