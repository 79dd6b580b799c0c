/*
 * Maps smiley text codes to drawable resources and turns matching text into image spans. The
 * constructor loads name, text and URL string arrays from resources. It then builds a text-to-icon
 * map, one alternation regex over all texts and a list of icon, name and text maps, in that order,
 * so a length mismatch is reported before the rest is built. insertSmileys and findTrailingSmiley
 * scan input with that regex, while getIconForText looks up the map directly after adding a
 * leading '#' when one is missing. One instance is created lazily and shared.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyManager
{

	// 属性 [单例]
	private static SmileyManager instance = null;
	// Reference to application context, initialized in constructor
	private final Context context;

	private final String[] names; /* 表情名称 */
	private final String[] urls; /* 表情地址 */

	// 表情对应的文字
	private final String[] texts;

	// 文字与表情的对应关系
	private final HashMap<String, Integer> textToIcon;

	// 正则表达式匹配文字表情
	private final Pattern pattern;

	// 表情信息列表
	private List<Map<String, ?>> smileyList;
	/**
	 * The drawable/ resource IDs of each smiley
	 */
	public static final int[] icons =
	{
		R.drawable.jd_dongdong_sdk_s01, R.drawable.jd_dongdong_sdk_s02, R.drawable.jd_dongdong_sdk_s03,
		R.drawable.jd_dongdong_sdk_s04, R.drawable.jd_dongdong_sdk_s05
	};

	/**
	 * The corresponding text of each smiley (MUST have same order as icons)
	 */
	private static final int textsResId = R.array.default_smiley_texts;

	private static final int namesResId = R.array.default_smiley_names;

	// 图片地址Id
	public static final int urlsResId = R.array.default_smiley_url;

	// 构造函数
	private SmileyManager()
	{
		// The application context is kept, so the shared instance holds no activity; it also
		// serves every later getResources call.
		context = JdImSdkWrapper.getContext().getApplicationContext();
		// className is a static field declared further down. It is already set here, because the
		// constructor only runs from getInstance, after class initialisation.
		Logger2.log(className, "DEFAULT_SMILEY_NAMES: " + namesResId);

		Logger2.log(className, "DEFAULT_SMILEY_TEXTS: " + textsResId);
		Logger2.log(className, "DEFAULT_SMILEY_URLS: " + urlsResId);

		// The arrays are paired by position: entry i of names and texts belongs with icons[i].
		names = context.getResources().getStringArray(namesResId);
		texts = context.getResources().getStringArray(textsResId);
		urls = context.getResources().getStringArray(urlsResId);

		// buildTextIndex runs first and throws IllegalStateException unless texts has as many
		// entries as icons, so buildPattern and buildSmileyList never see a mismatched texts
		// array.
		textToIcon = buildTextIndex();
		pattern = buildPattern();
		smileyList = buildSmileyList();
	}

	/**
	 * 单例模式
	 */
	public static SmileyManager getInstance()
	{
		// The first check skips locking once the instance exists; the second stops two threads
		// that both saw null from each building an instance.
		if (instance == null)
			{
				synchronized (SmileyManager.class)
				{
					if (instance == null)
						instance = new SmileyManager();
				}
			}
		return instance;
	}

	// 获取所有表情列表
	private List<Map<String, ?>> buildSmileyList()
	{
		List<Map<String, ?>> smileyList = new ArrayList<Map<String, ?>>();
		// Loops over names.length while also indexing icons and texts. A names array longer than
		// either throws ArrayIndexOutOfBoundsException, and a shorter one leaves the later icons
		// out of the list.
		for (int i = 0; i < names.length; i++)
			{
				HashMap<String, Object> smileyMap = new HashMap<String, Object>();
				smileyMap.put("icon", icons[i]);
				smileyMap.put("name", names[i]);
				smileyMap.put("text", texts[i]);
				smileyList.add(smileyMap);
			}
		return smileyList;
	}

	// 构建文字索引
	private HashMap<String, Integer> buildTextIndex()
	{
		// Only the lengths are compared. Pairing is by position, so reordering one array without
		// the other maps texts to the wrong icons without any error.
		if (icons.length != texts.length)
			{
				throw new IllegalStateException("Smiley resource ID/text mismatch");
			}
		HashMap<String, Integer> index = new HashMap<String, Integer>(texts.length);
		for (int i = 0; i < texts.length; i++)
			{
				// A duplicate text keeps the icon of its last occurrence.
				index.put(texts[i], icons[i]);
			}
		return index;
	}

	// 构造表情正则表达式
	private Pattern buildPattern()
	{
		// Each text is wrapped with Pattern.quote so that characters such as '[' or '*' match
		// literally; for texts #a and #b the result is (\Q#a\E|\Q#b\E). The capacity is only a
		// starting size.
		StringBuilder patternString = new StringBuilder(texts.length * 3);
		patternString.append('(');
		for (String s : texts)
			{
				patternString.append(Pattern.quote(s));
				patternString.append('|');
			}
		// Overwrites the trailing '|' with ')'. texts is never empty here, because buildTextIndex
		// required its length to equal that of icons.
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		// Alternatives are tried in array order at each position, so if one text is a prefix of a
		// later one, the earlier, shorter text wins.
		return Pattern.compile(patternString.toString());
	}

	static final class SmileyIndex
	{
		private static final int[] table =
		{
		};

		public static int lookup(int i)
		{
			return table[i];
		}

		/**
		 * Each field starts at the number in its own name. They are public and not final, so other
		 * code can reassign them.
		 */
		public static int smileyIndex0 = 0;
		public static int smileyIndex1 = 1;
		public static int smileyIndex2 = 2;
		public static int smileyIndex3 = 3;
		public static int smileyIndex4 = 4;
		public static int smileyIndex5 = 5;
		public static int smileyIndex6 = 6;
		public static int smileyIndex7 = 7;
		public static int smileyIndex8 = 8;
		public static int smileyIndex9 = 9;
		public static int smileyIndex10 = 10;
		public static int smileyIndex11 = 11;
		public static int smileyIndex12 = 12;
		public static int smileyIndex13 = 13;
		public static int smileyIndex14 = 14;
		public static int smileyIndex15 = 15;
		public static int smileyIndex16 = 16;
		public static int smileyIndex17 = 17;
		public static int smileyIndex18 = 18;
		public static int smileyIndex19 = 19;
		public static int smileyIndex20 = 20;
		public static int smileyIndex21 = 21;
		public static int smileyIndex22 = 22;
		public static int smileyIndex23 = 23;
		public static int smileyIndex24 = 24;
		public static int smileyIndex25 = 25;
		public static int smileyIndex26 = 26;
		public static int smileyIndex27 = 27;
		public static int smileyIndex28 = 28;
		public static int smileyIndex29 = 29;
		public static int smileyIndex30 = 30;
		public static int smileyIndex31 = 31;
		public static int smileyIndex32 = 32;
		public static int smileyIndex33 = 33;
		public static int smileyIndex34 = 34;
		public static int smileyIndex35 = 35;
		public static int smileyIndex36 = 36;
		public static int smileyIndex37 = 37;
		public static int smileyIndex38 = 38;
		public static int smileyIndex39 = 39;
		public static int smileyIndex40 = 40;
		public static int smileyIndex41 = 41;
		public static int smileyIndex42 = 42;
		public static int smileyIndex43 = 43;
		public static int smileyIndex44 = 44;
		public static int smileyIndex45 = 45;
		public static int smileyIndex46 = 46;
		public static int smileyIndex47 = 47;
		public static int smileyIndex48 = 48;
		public static int smileyIndex49 = 49;
		public static int smileyIndex50 = 50;
		public static int smileyIndex51 = 51;
		public static int smileyIndex52 = 52;
		public static int smileyIndex53 = 53;
		public static int smileyIndex54 = 54;
		public static int smileyIndex55 = 55;
		public static int smileyIndex56 = 56;
		public static int smileyIndex57 = 57;
		public static int smileyIndex58 = 58;
		public static int smileyIndex59 = 59;
		public static int smileyIndex60 = 60;
		public static int smileyIndex61 = 61;
		public static int smileyIndex62 = 62;
		public static int smileyIndex63 = 63;
		public static int smileyIndex64 = 64;
		public static int smileyIndex65 = 65;
		public static int smileyIndex66 = 66;
		public static int smileyIndex67 = 67;
		public static int smileyIndex68 = 68;
		public static int smileyIndex69 = 69;
		public static int smileyIndex70 = 70;
		public static int smileyIndex71 = 71;
		public static int smileyIndex72 = 72;
		public static int smileyIndex73 = 73;
		public static int smileyIndex74 = 74;
		public static int smileyIndex75 = 75;
		public static int smileyIndex76 = 76;
		public static int smileyIndex77 = 77;
		public static int smileyIndex78 = 78;
		public static int smileyIndex79 = 79;
		public static int smileyIndex80 = 80;
		public static int smileyIndex81 = 81;
		public static int smileyIndex82 = 82;
		public static int smileyIndex83 = 83;
		public static int smileyIndex84 = 84;
		public static int smileyIndex85 = 85;
		public static int smileyIndex86 = 86;
		public static int smileyIndex87 = 87;
		public static int smileyIndex88 = 88;
		public static int smileyIndex89 = 89;
		public static int smileyIndex90 = 90;
		public static int smileyIndex91 = 91;
		public static int smileyIndex92 = 92;
		public static int smileyIndex93 = 93;
		public static int smileyIndex94 = 94;
		public static int smileyIndex95 = 95;
		public static int smileyIndex96 = 96;
		public static int smileyIndex97 = 97;
		public static int smileyIndex98 = 98;
		public static int smileyIndex99 = 99;
		public static int smileyIndex100 = 100;
		public static int smileyIndex101 = 101;
		public static int smileyIndex102 = 102;
		public static int smileyIndex103 = 103;
	}

	// 根据文字获取表情图标资源ID
	public final int getIconForText(String text)
	{
		// Returns -1 for null input or when no icon is mapped; otherwise it returns the drawable
		// resource ID.
		if (textToIcon == null || text == null)
			{
				return -1;
			}

		Integer iconId = null;
		// Keys are looked up with a leading '#': smile becomes #smile, while #smile is used as is.
		if (!text.startsWith("#"))
			{
				iconId = textToIcon.get("#" + text);
			}
		else
			{
				iconId = textToIcon.get(text);
			}
		return iconId == null ? -1 : iconId;

	}

	/**
	 * Set during class initialisation, before getInstance can run the constructor that logs with
	 * it.
	 */
	private static final String className = SmileyManager.class.getName();

	// 返回表情文字
	public final CharSequence insertSmileys(final CharSequence text)
	{

		// Spans are added to a new builder holding a copy of the input's characters, so the passed
		// sequence itself is not changed.
		final SpannableStringBuilder span = new SpannableStringBuilder(text);

		final Matcher matcher = pattern.matcher(text);
		while (matcher.find())
			{
				final String text1 = matcher.group();
				// Every match is one of the texts the pattern was built from, so the lookup finds
				// a key and unboxing never meets null.
				final int resId = textToIcon.get(text1);
				Drawable d = context.getResources().getDrawable(resId);
				// The drawable size depends on this check of the whole input's content. One branch
				// uses the size DisplayUtils2.dp gives for 25 on both sides, and the other a fixed
				// 120 by 120 pixels.
				if (!text.toString().contains("") && !text.toString().contains(""))
					{
						d.setBounds(0, 0, DisplayUtils2.dp(25.0F), DisplayUtils2.dp(25.0F));
					}
				else
					{
						d.setBounds(0, 0, 120, 120);
					}
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted right
				// before or after the match.
				span.setSpan(new ImageSpan(d), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		return span;
	}

	/**
	 * Find and return a smiley-text occurring at the end of the argument
	 * sequence (if any)
	 *
	 * @param text
	 *            the character sequence to search
	 * @return the smiley text found at the end (or null)
	 */
	public final CharSequence findTrailingSmiley(final CharSequence text)
	{
		final Matcher matcher = pattern.matcher(text);
		CharSequence result = null;
		int end = 0;

		// Walks all matches and keeps only the last one together with its end offset.
		while (matcher.find())
			{
				result = matcher.group();
				end = matcher.end();
			}

		// Returns the last match only if it ends exactly at the end of the input. For "hi #a" the
		// last match ends at 5, the length, so "#a" is returned; for "#a hi" it ends at 2, giving
		// null. Empty input has no match, so end stays 0, equal to the length, but result is null.
		return end == text.length() ? result : null;
	}

	// 获取全部表情
	public final List<Map<String, ?>> getSmileys()
	{
		// Returns the internal list itself, so a caller's changes are seen by every other caller.
		return smileyList;
	}

	/**
	 * Get the first several default smiley faces
	 *
	 * @return the head of the smiley list of maps
	 */
	public final List<Map<String, ?>> getDefaultSmileys()
	{
		// Returns a subList view of at most the first 72 entries, sharing storage with the
		// internal list; a shorter list is returned in full.
		return smileyList.subList(0, Math.min(72, smileyList.size()));
	}
}
