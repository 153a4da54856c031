// Stand-in for the JChineseConvertor library (taobe.tec.jcc): Simplified to Traditional Chinese through
// android.icu's "Simplified-Traditional" transliterator.
package taobe.tec.jcc;

import android.icu.text.Transliterator;

import java.io.IOException;

public class JChineseConvertor {
	private static JChineseConvertor sInstance;
	private final Transliterator mS2t;

	private JChineseConvertor() {
		mS2t = Transliterator.getInstance("Simplified-Traditional");
	}

	/**
	 * IOException here only means ICU lacks the transform; the library reads table files.
	 */
	public static synchronized JChineseConvertor getInstance() throws IOException {
		if (sInstance == null) {
			try {
				sInstance = new JChineseConvertor();
			} catch (RuntimeException e) {
				throw new IOException("Simplified-Traditional not available", e);
			}
		}
		return sInstance;
	}

	public synchronized String s2t(String text) {
		return text == null ? null : mS2t.transliterate(text);
	}
}
