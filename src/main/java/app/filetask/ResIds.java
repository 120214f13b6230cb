package app.filetask;

import com.pelvorix.android.pop.R;

/**
 * The editor's resources under the names its code uses. They live in the app's R, the layouts,
 * styles and dimens with a je_ prefix.
 */
public final class ResIds {
    public static final class style {
        public static final int DarkTheme = R.style.je_DarkTheme;
        public static final int DefaultTheme = R.style.je_DefaultTheme;
    }

    public static final class string {
        public static final int iap_service_disconnected = R.string.iap_service_disconnected;
    }

    public static final class layout {
        public static final int je_custom_dialog_layout = R.layout.je_custom_dialog_layout;
    }

    public static final class dimen {
        public static final int je_dp_25 = R.dimen.je_dp_25;
        public static final int customDialogPadding = R.dimen.je_custom_dialog_padding;
    }

    public static final class id {
        public static final int dialogContainerView = R.id.dialogContainerView;
        public static final int titleTv = R.id.titleTv;
        public static final int contentRootView = R.id.contentRootView;
        public static final int contentScrollView = R.id.contentScrollView;
        public static final int contentTv = R.id.contentTv;
        public static final int contentRecyclerView = R.id.contentRecyclerView;
        public static final int contentCustomView = R.id.contentCustomView;
        public static final int btnLayout = R.id.btnLayout;
        public static final int positiveBtn = R.id.positiveBtn;
        public static final int neutralBtn = R.id.neutralBtn;
        public static final int negativeBtn = R.id.negativeBtn;
    }
}
