package androidx.test.core;

public final class R {

    public static final class style {
        public static int WhiteBackgroundDialogTheme = 2131952358;
        public static int WhiteBackgroundTheme = 2131952359;

        private style() {
        }
    }

    private R() {
    }

    public static final class id {
        public static int view_tree_lifecycle_owner = 2131296966;

        private id() {
        }
    }
}
