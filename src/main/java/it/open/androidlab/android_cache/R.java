package it.open.androidlab.android_cache;

/**
 * Wrapper class for Android application resources.
 */
public final class R {

	private R() {
	}

	public static final class string {

		private string() {
		}

		public final static int app_name = 0x7f070069;
	}

	public static final class drawable {

		private drawable() {
		}

		public final static int ic_launcher = 0x7f0200dc;
	}

	public static final class style {

		private style() {
		}

		public final static int AppBaseTheme = 0x7f0b0000;
		public final static int AppTheme = 0x7f0b0002;
	}
}
