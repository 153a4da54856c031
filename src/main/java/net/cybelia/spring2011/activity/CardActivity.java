/*
 * Builds a greeting-card screen from a MessageWrap passed in the launching intent and exports it
 * as an image. The message's column id picks a background drawable and text colour from a static
 * table, falling back to a default template. The user can edit the text, recolour it, or replace
 * the background with a cropped gallery or camera photo. To send or save, the card layout is drawn
 * into a bitmap, written to a file, and then either reported as saved or offered to a share
 * chooser. Text size, style and date format come from mConfig and are re-applied when matching
 * broadcasts arrive.
 */
package net.cybelia.spring2011.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.app.AlertDialog;
import net.cybelia.spring2011.app.CustomDialog;
import net.cybelia.spring2011.data.MessageWrap;
import net.cybelia.spring2011.permission.PermissionAgent;
import net.cybelia.spring2011.util.GlideDisplayUtils;
import net.cybelia.spring2011.util.LogUtils;
import net.cybelia.spring2011.util.NormalUtils;
import net.cybelia.spring2011.util.PointsManager;
import net.cybelia.spring2011.util.SaveUtils;
import net.cybelia.spring2011.view.ColorPickerView;

/**
 * 卡片编辑与分享界面
 *
 */
public class CardActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Request codes that onActivityResult uses to tell the gallery result from the camera result;
	 * the crop result arrives under the cropping library's own code.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * Distinct codes let PermissionAgent tell the storage-only request from the camera request
	 * when onRequestPermissionsResult hands a code back.
	 */
	public static final int PERMISSION_REQUEST_CODE = 8;
	public static final int PERMISSION_REQUEST_CODE2 = 16;

	public static final String[] PERMISSIONS = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	public static final String[] PERMISSIONS2 = new String[]{
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	/**
	 * Fixed temporary file names, so each camera shot or crop overwrites the previous one;
	 * onActivityResult deletes both after a successful crop.
	 */
	private static final String PHOTO_FILE_NAME = "photo_file_name.jpg"; // 拍照保存文件名
	private static final String CROP_PHOTO_FILE_NAME = "crop_photo_file_name.jpg"; // 裁切保存文件名
	private static final String CARD_IMAGE_NAME = "card_image.jpg"; // 卡片图片文件名

	/**
	 * Fallback template with no column ids; getCardMould returns it when a column id has no mapped
	 * template.
	 */
	private static CardMould CARD_DEFAULT = new CardMould(R.drawable.default_hk, Color.parseColor("#000000"));

	// 栏目ID与卡片模板的对应关系
	private static CardMould CARD_YUANDAN = new CardMould(new Integer[]{121}, R.drawable.yuandan_hk, Color.parseColor("#fce08d"));
	private static CardMould CARD_CHUNJIE = new CardMould(new Integer[]{62}, R.drawable.chunjie_hk, Color.parseColor("#da071d"));
	/**
	 * One template can serve several column ids; each id becomes its own key in mMapCardMould, so
	 * 231 and 237 both resolve to this template.
	 */
	private static CardMould CARD_LOVE = new CardMould(new Integer[]{231, 237}, R.drawable.love_hk,
			Color.parseColor("#ffecec"));
	private static CardMould CARD_SHENGDAN = new CardMould(new Integer[]{120}, R.drawable.shengdan_hk, Color.parseColor("#ffffff"));
	private static CardMould CARD_SHENGRI = new CardMould(new Integer[]{67}, R.drawable.shengri_hk, Color.parseColor("#ffffff"));
	private static CardMould CARD_ZHONGQIU = new CardMould(new Integer[]{95}, R.drawable.zhongqiu_hk, Color.parseColor("#ffffff"));
	private static CardMould CARD_YUANXIAO = new CardMould(new Integer[]{59}, R.drawable.yuanxiao_hk, Color.parseColor("#000000"));
	private static CardMould CARD_XIAONIAN = new CardMould(new Integer[]{64}, R.drawable.xiaonian_hk, Color.parseColor("#562d1b"));
	private static CardMould CARD_CHUXI = new CardMould(new Integer[]{63}, R.drawable.chuxi_hk, Color.parseColor("#ffff08"));
	private static CardMould CARD_DONGZHI = new CardMould(new Integer[]{116}, R.drawable.dongzhi_hk, Color.parseColor("#000000"));
	private static CardMould CARD_LICHUN = new CardMould(new Integer[]{50}, R.drawable.lichun_hk, Color.parseColor("#050a09"));
	private static CardMould CARD_LIDONG = new CardMould(new Integer[]{113}, R.drawable.lidong_hk, Color.parseColor("#5e3b2b"));
	private static CardMould CARD_MUQIN = new CardMould(new Integer[]{89}, R.drawable.muqin_hk, Color.parseColor("#ff677d"));
	private static CardMould CARD_FUQIN = new CardMould(new Integer[]{91}, R.drawable.fuqin_hk, Color.parseColor("#512c06"));
	private static CardMould CARD_DUANWU = new CardMould(new Integer[]{92}, R.drawable.duanwu_hk, Color.parseColor("#15bb89"));
	private static CardMould CARD_JIAOSHI = new CardMould(new Integer[]{94}, R.drawable.jiaoshi_hk, Color.parseColor("#ffffff"));
	private static CardMould CARD_GUOQING = new CardMould(new Integer[]{96, 146, 147,
			258}, R.drawable.guoqing_hk, Color.parseColor("#d4171a"));
	private static CardMould CARD_FUNV = new CardMould(new Integer[]{57}, R.drawable.funv_hk, Color.parseColor("#f14a63"));
	private static CardMould CARD_NVSHEN = new CardMould(new Integer[]{220}, R.drawable.nvshen_hk, Color.parseColor("#000000"));
	private static CardMould CARD_CAISHEN = new CardMould(new Integer[]{61}, R.drawable.caishen_hk, Color.parseColor("#f6de66"));
	private static CardMould CARD_ERTONG = new CardMould(new Integer[]{90}, R.drawable.ertong_hk, Color.parseColor("#1972b6"));
	private static CardMould CARD_CHONGYANG = new CardMould(new Integer[]{97}, R.drawable.chongyang_hk, Color.parseColor("#000000"));
	private static CardMould CARD_GUANGGUN = new CardMould(new Integer[]{165}, R.drawable.guanggun_hk, Color.parseColor("#5c5a9a"));
	private static CardMould CARD_ZAOAN = new CardMould(new Integer[]{150}, R.drawable.zaoan_hk, Color.parseColor("#9c6321"));
	private static CardMould CARD_LAODONG = new CardMould(new Integer[]{87}, R.drawable.laodong_hk, Color.parseColor("#000000"));
	private static CardMould CARD_QINGNIAN = new CardMould(new Integer[]{88}, R.drawable.qingnian_hk, Color.parseColor("#801110"));
	private static CardMould CARD_BIYE = new CardMould(new Integer[]{239}, R.drawable.biye_hk, Color.parseColor("#130706"));
	private static CardMould CARD_KAIXUE = new CardMould(new Integer[]{234}, R.drawable.kaixue_hk, Color.parseColor("#304073"));
	private static CardMould CARD_LABA = new CardMould(new Integer[]{252}, R.drawable.laba_hk, Color.parseColor("#000000"));
	private static CardMould CARD_JITANG = new CardMould(new Integer[]{1000}, R.drawable.jitang_hk, Color.parseColor("#000000"));
	private static CardMould CARD_TAICI = new CardMould(new Integer[]{1001}, R.drawable.taici_hk, Color.parseColor("#000000"));
	private static CardMould CARD_GECI = new CardMould(new Integer[]{1002}, R.drawable.geci_hk, Color.parseColor("#ffffff"));
	private static CardMould CARD_MINGYAN = new CardMould(new Integer[]{1003}, R.drawable.mingyan_hk, Color.parseColor("#000000"));
	private static CardMould CARD_WANAN = new CardMould(new Integer[]{212}, R.drawable.wanan_hk, Color.parseColor("#fff100"));
	private static CardMould CARD_LONGTAITOU = new CardMould(new Integer[]{58}, R.drawable.longtaitou_hk, Color.parseColor("#fbc72f"));
	private static CardMould CARD_GANENJIE = new CardMould(new Integer[]{119}, R.drawable.ganenjie_hk, Color.parseColor("#cc2a1e"));
	private static CardMould CARD_DAOQIAN = new CardMould(new Integer[]{215}, R.drawable.daoqian_hk, Color.parseColor("#ffffff"));
	private static CardMould CARD_GANXIE = new CardMould(new Integer[]{278}, R.drawable.ganxie_hk, Color.parseColor("#fbd100"));
	private static CardMould CARD_ZHOUMO = new CardMould(new Integer[]{69}, R.drawable.zhoumo_hk, Color.parseColor("#000000"));
	private static CardMould CARD_QINGMING = new CardMould(new Integer[]{54}, R.drawable.qingming_hk, Color.parseColor("#000000"));
	private static CardMould CARD_GAOKAO = new CardMould(new Integer[]{284}, R.drawable.gaokao_hk, Color.parseColor("#ea0100"));
	private static CardMould CARD_LOVE520 = new CardMould(new Integer[]{130}, R.drawable.love520_hk, Color.parseColor("#e71a38"));
	private static CardMould CARD_LOVE214 = new CardMould(new Integer[]{60}, R.drawable.love214_hk, Color.parseColor("#fa4d5a"));
	private static CardMould CARD_QIXI = new CardMould(new Integer[]{93}, R.drawable.qixi_hk, Color.parseColor("#ffffff"));
	private static CardMould CARD_JIEHUN = new CardMould(new Integer[]{211}, R.drawable.jiehun_hk, Color.parseColor("#fee0ba"));
	private static CardMould CARD_ZHISHUJIE = new CardMould(new Integer[]{56}, R.drawable.zhishujie_hk, Color.parseColor("#3ea039"));
	private static CardMould CARD_XIAOHUA = new CardMould(new Integer[]{157, 271, 272,
			1005, 1006, 1007}, R.drawable.xiaohua_hk, Color.parseColor("#000000"));
	private static CardMould CARD_YURENJIE = new CardMould(new Integer[]{131}, R.drawable.yurenjie_hk, Color.parseColor("#141943"));
	private static CardMould CARD_PINGANYE = new CardMould(new Integer[]{185}, R.drawable.pinganye_hk, Color.parseColor("#ffffff"));
	private static CardMould CARD_ZHONGYUANJIE = new CardMould(new Integer[]{152}, R.drawable.zhongyuanjie_hk, Color.parseColor("#ffffff"));
	private static CardMould CARD_TANGSHI = new CardMould(new Integer[]{1008}, R.drawable.tangshi_hk, Color.parseColor("#000000"));
	private static CardMould CARD_QIAOQIAN = new CardMould(new Integer[]{241}, R.drawable.qiaoqian_hk, Color.parseColor("#d5a924"));
	private static CardMould CARD_SHUJIA = new CardMould(new Integer[]{290}, R.drawable.shujia_hk, Color.parseColor("#31ab62"));
	private static CardMould CARD_GANWU = new CardMould(new Integer[]{156}, R.drawable.ganwu_hk, Color.parseColor("#525252"));
	private static CardMould CARD_XIDEGUIZI = new CardMould(new Integer[]{225}, R.drawable.xideguizi_hk, Color.parseColor("#520000"));
	private static CardMould CARD_KAIYE = new CardMould(new Integer[]{240}, R.drawable.kaiye_hk, Color.parseColor("#fefc84"));
	private static CardMould CARD_YINGWEN = new CardMould(new Integer[]{274}, R.drawable.yingwen_hk, Color.parseColor("#195ba0"));
	private static CardMould CARD_SHENGZHI = new CardMould(new Integer[]{242}, R.drawable.shengzhi_hk, Color.parseColor("#4a74d4"));

	/**
	 * Holds the templates only while the static initialisers run; the next static block copies
	 * them into mMapCardMould and then empties this list.
	 */
	private static List<CardMould> mListOfCardMould = new ArrayList<CardMould>();

	static {
		// Static initialisers run in source order, so this list is full before the following block
		// reads it. A new template has to be added here, or getCardMould will never return it.
		mListOfCardMould.add(CARD_YUANDAN);
		mListOfCardMould.add(CARD_CHUNJIE);
		mListOfCardMould.add(CARD_LOVE);
		mListOfCardMould.add(CARD_SHENGDAN);
		mListOfCardMould.add(CARD_SHENGRI);
		mListOfCardMould.add(CARD_ZHONGQIU);
		mListOfCardMould.add(CARD_YUANXIAO);
		mListOfCardMould.add(CARD_XIAONIAN);
		mListOfCardMould.add(CARD_CHUXI);
		mListOfCardMould.add(CARD_DONGZHI);
		mListOfCardMould.add(CARD_LICHUN);
		mListOfCardMould.add(CARD_LIDONG);
		mListOfCardMould.add(CARD_MUQIN);
		mListOfCardMould.add(CARD_FUQIN);
		mListOfCardMould.add(CARD_DUANWU);
		mListOfCardMould.add(CARD_JIAOSHI);
		mListOfCardMould.add(CARD_GUOQING);
		mListOfCardMould.add(CARD_FUNV);
		mListOfCardMould.add(CARD_NVSHEN);
		mListOfCardMould.add(CARD_CAISHEN);
		mListOfCardMould.add(CARD_ERTONG);
		mListOfCardMould.add(CARD_CHONGYANG);
		mListOfCardMould.add(CARD_GUANGGUN);
		mListOfCardMould.add(CARD_ZAOAN);
		mListOfCardMould.add(CARD_LAODONG);
		mListOfCardMould.add(CARD_QINGNIAN);
		mListOfCardMould.add(CARD_BIYE);
		mListOfCardMould.add(CARD_KAIXUE);
		mListOfCardMould.add(CARD_LABA);
		mListOfCardMould.add(CARD_JITANG);
		mListOfCardMould.add(CARD_TAICI);
		mListOfCardMould.add(CARD_GECI);
		mListOfCardMould.add(CARD_MINGYAN);
		mListOfCardMould.add(CARD_WANAN);
		mListOfCardMould.add(CARD_LONGTAITOU);
		mListOfCardMould.add(CARD_GANENJIE);
		mListOfCardMould.add(CARD_DAOQIAN);
		mListOfCardMould.add(CARD_GANXIE);
		mListOfCardMould.add(CARD_ZHOUMO);
		mListOfCardMould.add(CARD_QINGMING);
		mListOfCardMould.add(CARD_GAOKAO);
		mListOfCardMould.add(CARD_LOVE520);
		mListOfCardMould.add(CARD_LOVE214);
		mListOfCardMould.add(CARD_QIXI);
		mListOfCardMould.add(CARD_JIEHUN);
		mListOfCardMould.add(CARD_ZHISHUJIE);
		mListOfCardMould.add(CARD_XIAOHUA);
		mListOfCardMould.add(CARD_YURENJIE);
		mListOfCardMould.add(CARD_PINGANYE);
		mListOfCardMould.add(CARD_ZHONGYUANJIE);
		mListOfCardMould.add(CARD_TANGSHI);
		mListOfCardMould.add(CARD_QIAOQIAN);
		mListOfCardMould.add(CARD_SHUJIA);
		mListOfCardMould.add(CARD_GANWU);
		mListOfCardMould.add(CARD_XIDEGUIZI);
		mListOfCardMould.add(CARD_KAIYE);
		mListOfCardMould.add(CARD_YINGWEN);
		mListOfCardMould.add(CARD_SHENGZHI);
	}

	private static Map<Integer, CardMould> mMapCardMould;

	static {
		// Builds the column-id lookup by putting every non-null id of every template. If two
		// templates listed the same id, the one added later in the list would replace the earlier
		// one in the map.
		mMapCardMould = new HashMap<Integer, CardMould>();
		for (CardMould cardMould : mListOfCardMould) {
			if (cardMould == null) {
				continue;
			}
			Integer[] columns = cardMould.getColumns();
			if (columns != null) {
				for (Integer column : columns) {
					if (column != null) {
						mMapCardMould.put(column, cardMould);
					}
				}
			}
		}
		// Cleared once the map is built; after class initialisation, getCardMould reads only the
		// map.
		mListOfCardMould.clear();
	}

	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private ImageButton mBtnRight2;
	private ImageButton mBtnRight3;
	private RelativeLayout mGroupCard;
	private EditText mEditCard;
	private ImageView mImageJoke;
	private EditText mEditName;
	private EditText mEditDate;
	private Button mBtnSend;
	private Button mBtnSave;

	/**
	 * Current text colour of the card. It starts as white, is replaced by the template colour in
	 * initCard, and is updated by the colour picker; the picker opens centred on it.
	 */
	private int mDefaultColor = Color.WHITE;

	private AlertDialog mColorDialog;

	/**
	 * Date format patterns loaded in onCreate and indexed by the configured format index in
	 * initCardDateTimeFormat.
	 */
	private String[] mCardDateTimeFormatValues = null;

	private PermissionAgent mPermissionAgent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every view lookup below depends on this layout being set first.
		setContentView(R.layout.activity_card);

		mTextTitle = findViewById(R.id.textTitle);
		mBtnBack = findViewById(R.id.btnBack);
		mBtnRight = findViewById(R.id.btnRight);
		mBtnRight2 = findViewById(R.id.btnRight2);
		mBtnRight3 = findViewById(R.id.btnRight3);
		mGroupCard = findViewById(R.id.groupCard);
		mEditCard = findViewById(R.id.editCard);
		mImageJoke = findViewById(R.id.imageJoke);
		mEditName = findViewById(R.id.editName);
		mEditDate = findViewById(R.id.editDate);

		mBtnBack.setOnClickListener(this);
		mTextTitle.setText(R.string.card_details);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setImageResource(R.drawable.ic_actionbar_color);
		mBtnRight.setOnClickListener(this);
		mBtnRight2.setVisibility(View.VISIBLE);
		mBtnRight2.setImageResource(R.drawable.ic_actionbar_image);
		mBtnRight2.setOnClickListener(this);
		mBtnRight3.setVisibility(View.VISIBLE);
		mBtnRight3.setImageResource(R.drawable.ic_actionbar_calendar);
		mBtnRight3.setOnClickListener(this);
		mEditName.setOnFocusChangeListener(this);
		mEditCard.setOnFocusChangeListener(this);
		mEditDate.setOnFocusChangeListener(this);

		mBtnSend = findViewById(R.id.btnSend);
		mBtnSave = findViewById(R.id.btnSave);

		mBtnSend.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);

		// Has to be loaded before initCardDateTimeFormat runs a few lines later, since that method
		// indexes into this array.
		mCardDateTimeFormatValues = getResources().getStringArray(R.array.card_date_time_format_values);

		mPermissionAgent = PermissionAgent.create(this);

		initCardTextSize();
		initCardTextStyle();
		initCardDateTimeFormat();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.cybelia.spring2011.action.ACTION_UPDATE_TEXT_SIZE");
		intentFilter.addAction("net.cybelia.spring2011.action.ACTION_UPDATE_TEXT_STYLE");
		intentFilter.addAction("net.cybelia.spring2011.action.ACTION_UPDATE_DATE_FORMAT");
		// Registered before the intent is checked, so it is registered even when onCreate ends in
		// finish(); onDestroy always unregisters it, which keeps the two calls paired.
		registerReceiver(mBroadcastReceiver, intentFilter);

		Intent intent = getIntent();
		if (intent != null) {
			// The card content comes only from this serializable extra, which open() puts under
			// the same key. Without it the activity closes at once.
			MessageWrap message = (MessageWrap) intent.getSerializableExtra("extra_message");
			if (message != null) {
				initCard(message);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Reads the configured size in sp for the main text and uses 90% of it, rounded, for the
	 * signature and date. For example, 15sp gives 13.5, and Math.round turns that into 14.
	 */
	private void initCardTextSize() {
		float cardTextSize = mConfig.getCardTextSize();
		int smallSize = Math.round(cardTextSize * 0.9f);
		mEditCard.setTextSize(TypedValue.COMPLEX_UNIT_SP, cardTextSize);
		mEditName.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallSize);
		mEditDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallSize);
	}

	/**
	 * Maps the stored index 0 to 3 onto normal, bold, italic and bold-italic. Any other index
	 * leaves the NORMAL default. The same style goes to all three text fields.
	 */
	private void initCardTextStyle() {
		int textStyle = Typeface.NORMAL;
		int cardTextStyleIndex = mConfig.getCardTextStyleIndex();
		switch (cardTextStyleIndex) {
			case 0:
				textStyle = Typeface.NORMAL;
				break;
			case 1:
				textStyle = Typeface.BOLD;
				break;
			case 2:
				textStyle = Typeface.ITALIC;
				break;
			case 3:
				textStyle = Typeface.BOLD_ITALIC;
				break;
		}
		mEditCard.setTypeface(Typeface.defaultFromStyle(textStyle), textStyle);
		mEditName.setTypeface(Typeface.defaultFromStyle(textStyle), textStyle);
		mEditDate.setTypeface(Typeface.defaultFromStyle(textStyle), textStyle);
	}

	/**
	 * Formats the current time with the pattern at the configured index; the index must lie within
	 * mCardDateTimeFormatValues. The cursor is placed at the end of the new text. An empty result
	 * leaves the date field unchanged. This method is also called from the broadcast receiver, so
	 * a format change replaces whatever date the user had typed.
	 */
	private void initCardDateTimeFormat() {
		int cardDateTimeFormatIndex = mConfig.getCardDateTimeFormatIndex();
		CharSequence currentTime = DateFormat.format(mCardDateTimeFormatValues[cardDateTimeFormatIndex], System.currentTimeMillis());
		if (!TextUtils.isEmpty(currentTime)) {
			mEditDate.setText(currentTime);
			mEditDate.setSelection(currentTime.length());
		}
	}

	/**
	 * 初始化
	 *
	 * @param message {@link MessageWrap}
	 */
	private void initCard(MessageWrap message) {
		String text = message.getMessage();
		if (!TextUtils.isEmpty(text)) {
			mEditCard.setText(text);
			mEditCard.setSelection(text.length());
		}

		// getCardMould falls back to CARD_DEFAULT, so a template is applied even when the column
		// id is unknown. Its colour also becomes the starting point for the colour picker.
		CardMould mould = getCardMould(message.getColumnId());
		if (mould != null) {
			int backgroundResId = mould.getBackground();
			mGroupCard.setBackgroundResource(backgroundResId);
			mDefaultColor = mould.getTextColor();
			mEditCard.setTextColor(mDefaultColor);
			mEditName.setTextColor(mDefaultColor);
			mEditDate.setTextColor(mDefaultColor);
		}

		// Pre-fills the signature that onDestroy saved last time, so the user does not have to
		// retype it.
		String signature = mConfig.getSignature();
		if (!TextUtils.isEmpty(signature)) {
			mEditName.setText(signature);
			mEditName.setSelection(signature.length());
		}

		String imageUrl = message.getImageUrl();
		if (!TextUtils.isEmpty(imageUrl)) {
			// The extension check is made on a lower-cased copy so that ".GIF" also goes to the
			// animated loader, while the original URL is the one that gets loaded. With no URL,
			// the image view is removed from the layout.
			String lowercaseImageUrl = imageUrl.toLowerCase(Locale.CHINESE);
			if (lowercaseImageUrl.endsWith(".gif")) {
				GlideDisplayUtils.displayAsGif(getBaseContext(), mImageJoke, imageUrl);
			} else {
				GlideDisplayUtils.display(getBaseContext(), mImageJoke, imageUrl);
			}
			mImageJoke.setVisibility(View.VISIBLE);
		} else {
			mImageJoke.setVisibility(View.GONE);
		}
		hiddenInputMethod();
	}

	/**
	 * Autoboxes the id for the map lookup. For example, 237 returns CARD_LOVE, while an id in no
	 * template's list, such as 999, returns CARD_DEFAULT.
	 */
	private static CardMould getCardMould(int columnId) {
		CardMould result = CARD_DEFAULT;
		if (mMapCardMould != null) {
			CardMould cardMould = mMapCardMould.get(columnId);
			if (cardMould != null) {
				result = cardMould;
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (mBtnRight == v) { // 选择颜色
			showColorPickerDialog();
		} else if (mBtnRight2 == v) { // 选择图片
			selectPhoto();
		} else if (mBtnSend == v) { // 发送
			// Sending writes to the external image root under a fixed name without requesting
			// storage permission first, so each send reuses the same file path.
			File imageRoot = NormalUtils.getExternalImageRoot(getBaseContext());
			sendOrSaveImage(imageRoot, CARD_IMAGE_NAME, false, true);
		} else if (mBtnSave == v) { // 保存图片
			// Saving asks for read/write storage permission first. Only when the permission is
			// held does it write a timestamped file to the public image root with toAlbum set.
			String rationale = getString(R.string.reason_permission_read_write_external_storage);
			mPermissionAgent.requestMorePermissions(rationale, PERMISSIONS, PERMISSION_REQUEST_CODE)
					.onHasPermission(new PermissionAgent.Action() {
						@Override
						public void call() {
							File imageRoot = NormalUtils.getImageRoot();
							String imageName = getImageName();
							sendOrSaveImage(imageRoot, imageName, true, false);
						}
					});
		} else if (mBtnRight3 == v) {
			// The calendar button opens settings. Changes made there come back through the
			// ACTION_UPDATE_* broadcasts that this activity listens for.
			SettingsActivity.open(this);
		}
	}

	protected void selectPhoto() {
		// Item 0 of the options array is the gallery, which needs storage permission; item 1 is
		// the camera, which also needs CAMERA. Any other index does nothing.
		mTotalPoints = PointsManager.getInstance().queryPoints();
		new AlertDialog.Builder(this)
				.setDialogTitle(R.string.image_picker)
				.setDialogItems(R.array.select_photo_options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							String rationale = getString(R.string.reason_permission_read_write_external_storage);
							mPermissionAgent.requestMorePermissions(rationale, PERMISSIONS, PERMISSION_REQUEST_CODE)
									.onHasPermission(new PermissionAgent.Action() {
										@Override
										public void call() {
											selectPhotoFromGallery();
										}
									});
						} else if (which == 1) {
							String rationale = getString(R.string.reason_permission_camera);
							mPermissionAgent.requestMorePermissions(rationale, PERMISSIONS2, PERMISSION_REQUEST_CODE2)
									.onHasPermission(new PermissionAgent.Action() {
										@Override
										public void call() {
											selectPhotoFromCamera();
										}
									});
						}
					}

				}).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the request code is forwarded to the agent; the permission names and grant results
		// are not passed on.
		mPermissionAgent.onRequestPermissionsResult(requestCode);
	}

	/**
	 * 从相册选择图片
	 */
	public void selectPhotoFromGallery() {
		// The picked image comes back in onActivityResult under PHOTO_REQUEST_GALLERY, which
		// passes it to crop().
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		try {
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		} catch (Exception e) {
			CardActivity.toast(getBaseContext(), R.string.open_failure);
			e.printStackTrace();
		}
	}

	/**
	 * 从相机中选择图片
	 */
	public void selectPhotoFromCamera() {
		// With external storage present, the camera writes into the app's external "images"
		// directory at mCameraImageFile. Without it, no output URI is given and mCameraImageFile
		// is not set. onActivityResult checks hasSdcard again before it reads the file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (NormalUtils.hasSdcard()) {
			File imageRoot = getExternalFilesDir("images");
			mCameraImageFile = new File(imageRoot, PHOTO_FILE_NAME);
			Uri imageUri = NormalUtils.fromFile(getBaseContext(), mCameraImageFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		}
		try {
			startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
		} catch (Exception e) {
			CardActivity.toast(getBaseContext(), R.string.open_failure);
			e.printStackTrace();
		}
	}

	/**
	 * Temporary photo and crop outputs are kept across the activity-result round trip so the crop
	 * branch of onActivityResult can read the crop and then delete both files.
	 */
	private File mCameraImageFile;

	private File mCropImageFile;

	private Uri mCropFileUri;

	/**
	 * 裁切图片
	 *
	 * @param uri 图片路径
	 */
	private void crop(Uri uri) {
		// Uses the card group's current size as the crop aspect ratio so the cropped image fits
		// the card's shape. For example, a 1080x1440 card gives a 3:4 crop.
		int imageWidth = mGroupCard.getWidth();
		int imageHeight = mGroupCard.getHeight();

		File imageRoot = NormalUtils.getExternalImageRoot(this);
		mCropImageFile = new File(imageRoot, CROP_PHOTO_FILE_NAME);
		mCropFileUri = Uri.fromFile(mCropImageFile);


        // The cropper writes to mCropFileUri and reports back to this activity under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(uri)
                .setOutputUri(mCropFileUri)
                .setAspectRatio(imageWidth, imageHeight)
                .start(this);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch checks only that data is present, not resultCode, and crops whatever
		// URI it holds.
		if (requestCode == PHOTO_REQUEST_GALLERY) { // 从相册返回的数据
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) { // 从相机返回的数据
			if (NormalUtils.hasSdcard()) {
				Uri uri = NormalUtils.fromFile(getBaseContext(), mCameraImageFile);
				crop(uri);
			} else {
				CardActivity.toast(getBaseContext(), R.string.no_sdcard);
			}
		} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) { // 从图片裁切返回的数据
			if (resultCode == RESULT_OK) {
				try {
					// Decodes the cropped file into a Drawable and makes it the card background.
					// This replaces the template background for the rest of this activity's life.
					if (mCropFileUri != null) {
						ContentResolver contentResolver = getContentResolver();
						InputStream inputStream = contentResolver.openInputStream(mCropFileUri);
						Drawable background = Drawable.createFromStream(inputStream, CROP_PHOTO_FILE_NAME);
						inputStream.close();
						if (background != null) {
							mGroupCard.setBackground(background);
						} else {
							CardActivity.toast(getBaseContext(), R.string.open_failure);
						}
					}
					// Both temporary files are removed only after a successful crop, so a
					// cancelled crop leaves them in place until the next shot or crop overwrites
					// them.
					if (mCropImageFile != null && mCropImageFile.exists()) {
						mCropImageFile.delete();
					}
					if (mCameraImageFile != null && mCameraImageFile.exists()) {
						mCameraImageFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
					CardActivity.toast(getBaseContext(), R.string.open_failure);
				}
			} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                LogUtils.i(mTag, "crop image error!");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 选择颜色
	 */
	private void showColorPickerDialog() {
		// Inflated with mGroupCard as the parent for layout parameters only; the view is not
		// attached, because the dialog hosts it.
		View colorPickerView = mLayoutInflater.inflate(R.layout.color_picker, mGroupCard, false);
		ColorPickerView colorPicker = colorPickerView.findViewById(R.id.colorPicker);
		colorPicker.setCenterColor(mDefaultColor);
		colorPicker.setOnColorChangedListener(mOnColorChangedListener);
		mColorDialog = new AlertDialog.Builder(this)
				.setDialogTitle(R.string.color_picker)
				.setDialogView(colorPickerView)
				.show();
	}

	/**
	 * Applies the picked colour to all three text fields and remembers it as mDefaultColor. It
	 * then closes the dialog, so each dialog accepts a single pick.
	 */
	private ColorPickerView.OnColorChangedListener mOnColorChangedListener = new ColorPickerView.OnColorChangedListener() {
		@Override
		public void onColorChanged(int color) {
			mEditCard.setTextColor(color);
			mEditName.setTextColor(color);
			mEditDate.setTextColor(color);
			mDefaultColor = color;
			if (mColorDialog != null && mColorDialog.isShowing()) {
				mColorDialog.dismiss();
			}
		}
	};

	// 发送或保存图片
	private void sendOrSaveImage(File imageRoot, String imageName, boolean toAlbum, boolean toShare) {
		// Cursors are hidden so they are not drawn into the exported bitmap. If the signature is
		// empty, only the toast is shown, and the card and date cursors stay hidden until
		// onFocusChange shows them again.
		mEditCard.setCursorVisible(false);
		mEditDate.setCursorVisible(false);
		String signature = mEditName.getText().toString();
		if (TextUtils.isEmpty(signature)) {
			toast(this, R.string.no_signature);
		} else {
			mEditName.setCursorVisible(false);
			createImageTask(imageRoot, imageName, toAlbum, toShare);
		}
	}

	// 生成图片任务
	private void createImageTask(File imageRoot, String imageName, boolean toAlbum, boolean toShare) {
		// The dialog and drawing run through the task. createCard draws the view in onPreExecute,
		// on the UI thread.
		CreateImageAsyncTask createImageAsyncTask = new CreateImageAsyncTask(this, imageRoot, imageName, toAlbum, toShare);
		createImageAsyncTask.execute();
	}

	/**
	 * Shows a progress dialog while the image is produced, then reports the result or opens the
	 * share chooser. The image path is computed on the UI thread before the background step runs.
	 */
	private class CreateImageAsyncTask extends AsyncTask<Void, Void, String> {

		private CustomDialog mDialog;

		private Activity mActivity;

		private File mImageRoot;

		private String mImageName;

		private boolean mToAlbum;

		private boolean mToShare;

		/**
		 * Set in onPreExecute and simply returned by doInBackground, so onPostExecute receives the
		 * path of the written file or null.
		 */
		private String mImagePath;

		public CreateImageAsyncTask(Activity activity, File imageRoot, String imageName, boolean toAlbum, boolean toShare) {
			mActivity = activity;
			mImageRoot = imageRoot;
			mImageName = imageName;
			mToAlbum = toAlbum;
			mToShare = toShare;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new CustomDialog(mActivity, R.string.creating_image);
			mDialog.show();
			// The card's views are read and drawn on the UI thread.
			mImagePath = createCard(mImageRoot, mImageName, mToAlbum);
		}

		@Override
		protected String doInBackground(Void... params) {
			return mImagePath;
		}

		@Override
		protected void onPostExecute(String imagePath) {
			super.onPostExecute(imagePath);
			if (mDialog != null) {
				mDialog.dismiss();
			}
			// toAlbum is checked first, so a save never shares. With both flags false, only the
			// dialog is dismissed.
			if (mToAlbum) {
				if (imagePath != null) {
					toast(R.string.save_image_success);
				} else {
					toast(R.string.save_image_failure);
				}
			} else if (mToShare) {
				if (imagePath != null) {
					sendCard(imagePath);
				} else {
					toast(getBaseContext(), R.string.share_failure);
				}
			}
		}
	}

	// 生成卡片图片
	private String createCard(File imageRoot, String imageName, boolean toAlbum) {
		// Only a laid-out, visible card with positive width and height is drawn; otherwise the
		// result is null, which callers report as a failure.
		int w = mGroupCard.getWidth();
		int h = mGroupCard.getHeight();
		int visibility = mGroupCard.getVisibility();
		if (w > 0 && h > 0 && visibility == View.VISIBLE) {
			// ARGB_8888 uses 4 bytes per pixel, so a 1080x1440 card takes 1080*1440*4 = 6,220,800
			// bytes in memory.
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			mGroupCard.draw(canvas);
			File imageFile = new File(imageRoot, imageName);
			// The absolute path is returned only when SaveUtils reports that the write succeeded,
			// and null otherwise.
			return savePic(bitmap, imageFile, toAlbum) ? imageFile.getAbsolutePath() : null;
		} else {
			return null;
		}
	}

	// 将图片保存到SD卡
	private boolean savePic(Bitmap bitmap, File imageFile, boolean toAlbum) {
		// toAlbum is passed straight through to SaveUtils, which decides how the bitmap is written
		// for the album case.
		return SaveUtils.writeBitmapToFile(getBaseContext(), bitmap, imageFile, toAlbum);
	}

	/**
	 * 获取图片名称
	 *
	 * @return 图片名称
	 */
	private String getImageName() {
		// Fills the string resource's placeholder with a timestamp accurate to the second, so two
		// saves within the same second produce the same name.
		return getString(R.string.save_image_name, DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()));
	}

	// 发送卡片
	private void sendCard(String imagePath) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		File imageFile = new File(imagePath);
		// The file is wrapped through NormalUtils.fromFile. On Android N and later the intent also
		// grants read access to that URI, so the receiving app can open the image.
		Uri uri = NormalUtils.fromFile(getBaseContext(), imageFile);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断当前安卓版本
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加读取权限
		}
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			// A chooser lets the user pick the target app. If no activity can handle the intent, a
			// send-failure toast is shown instead.
			startActivity(Intent.createChooser(intent, getText(R.string.send_friend)));
		} catch (ActivityNotFoundException ex) {
			toast(this, R.string.send_failure);
		}
	}

	/**
	 * 销毁前保存
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The signature is stored as typed, even when empty, and initCard reads it back on the
		// next launch.
		String signature = mEditName.getText().toString();
		mConfig.setSignature(signature);
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Shows the cursor only on the focused field. This also brings back the cursors that
		// sendOrSaveImage hid before drawing.
		if (v == mEditName) {
			mEditName.setCursorVisible(hasFocus);
		} else if (v == mEditCard) {
			mEditCard.setCursorVisible(hasFocus);
		} else if (v == mEditDate) {
			mEditDate.setCursorVisible(hasFocus);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action re-reads mConfig, so settings changed elsewhere take effect without
			// reopening the card. The action strings have to match the ones added to the
			// IntentFilter in onCreate.
			String action = intent.getAction();
			if ("net.cybelia.spring2011.action.ACTION_UPDATE_TEXT_SIZE".equals(action)) { // 刷新字体大小
				initCardTextSize();
			} else if ("net.cybelia.spring2011.action.ACTION_UPDATE_TEXT_STYLE".equals(action)) { // 刷新字体样式
				initCardTextStyle();
			} else if ("net.cybelia.spring2011.action.ACTION_UPDATE_DATE_FORMAT".equals(action)) { // 刷新日期格式
				initCardDateTimeFormat();
			}
		}
	};

	/**
	 * 打开Card Activity
	 */
	public static void open(Context context, MessageWrap message) {
		// The extra key has to match the one onCreate reads. A failure to start the activity is
		// only printed.
		Intent intent = new Intent(context, CardActivity.class);
		intent.putExtra("extra_message", message);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Immutable template: the column ids it serves, a background drawable resource, and the
	 * initial text colour. columns may be null, as with CARD_DEFAULT, or contain null entries; the
	 * map builder skips both.
	 */
	private static final class CardMould {
		private Integer[] columns;
		private int background;
		private int textColor;

		public CardMould(int background, int textColor) {
			this(null, background, textColor);
		}

		public CardMould(Integer[] columns, int background, int textColor) {
			this.columns = columns;
			this.background = background;
			this.textColor = textColor;
		}

		public Integer[] getColumns() {
			return columns;
		}

		public int getBackground() {
			return background;
		}

		public int getTextColor() {
			return textColor;
		}
	}
}
