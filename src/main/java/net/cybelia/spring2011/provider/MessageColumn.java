package net.cybelia.spring2011.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class MessageColumn {
	/**
	 * Must equal the authority the provider is registered under, since every CONTENT_URI below is
	 * built from it.
	 */
	public static final String AUTHORITY = "net.cybelia.spring2011.provider.MessageProvider";
	/**
	 * The SQLite file the provider's helper opens; renaming it starts a fresh, empty database.
	 */
	public static final String DATABASE_NAME = "cybelia_message.db";

	// This class cannot be instantiated
	private MessageColumn() {
	}

	/**
	 * Favorites table
	 */
	public static final class Favorites implements BaseColumns {
		// This class cannot be instantiated
		private Favorites() {
		}

		/**
		 * The table name offered by this provider
		 */
		public static final String TABLE_NAME = "favorites";

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ MessageColumn.AUTHORITY + "/" + TABLE_NAME);

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "add_time desc";

		/**
		 * The message body, type TEXT
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String MESSAGE = "message";

		/**
		 * The column id
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String COLUMN_ID = "column_id";

		/**
		 * The message id
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String MESSAGE_ID = "message_id";

		/**
		 * The time in long format of when the entry was added.
		 * <P>
		 * Type: INTEGER (long)
		 * </P>
		 */
		public static final String ADD_TIME = "add_time";
	}

	/**
	 * Search_history table
	 */
	public static final class SearchHistory implements BaseColumns {
		// This class cannot be instantiated
		private SearchHistory() {
		}

		/**
		 * The table name offered by this provider
		 */
		public static final String TABLE_NAME = "search_history";

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ MessageColumn.AUTHORITY + "/" + TABLE_NAME);

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "add_time desc";

		/**
		 * The keywords, type TEXT
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String KEYWORDS = "keywords";

		/**
		 * The time of when the entry was added.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String ADD_TIME = "add_time";
	}

	/**
	 * Settings table
	 */
	public static final class Settings implements BaseColumns {
		// This class cannot be instantiated
		private Settings() {
		}

		/**
		 * The table name offered by this provider
		 */
		public static final String TABLE_NAME = "settings";

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ MessageColumn.AUTHORITY + "/" + TABLE_NAME);

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "_id asc";

		/**
		 * Key message define
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String KEY = "key";

		/**
		 * Value message define, type is TEXT
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String VALUE = "value";
	}

}
