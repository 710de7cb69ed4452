package androidx.coordinatorlayout;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle;
        public static final int keylines = 2130969195;
        public static final int layout_anchor = 2130969211;
        public static final int layout_anchorGravity = 2130969212;
        public static final int layout_behavior = 2130969213;
        public static final int layout_dodgeInsetEdges = 2130969262;
        public static final int layout_insetEdge = 2130969272;
        public static final int layout_keyline = 2130969273;
        public static final int statusBarBackground = 2130969655;

        private attr() {
        }

        static {
            coordinatorLayoutStyle = 2130968889;
        }
    }

    public static final class id {
        public static final int bottom = 2131296359;
        public static final int end = 2131296462;
        public static final int left = 2131296564;
        public static final int none = 2131296680;
        public static final int right = 2131296738;
        public static final int start = 2131296805;
        public static final int top = 2131296871;

        private id() {
        }
    }

    public static final class style {
        public static final int Widget_Support_CoordinatorLayout = 2131952707;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = {2130969195, 2130969655};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130969211, 2130969212, 2130969213, 2130969262, 2130969272, 2130969273};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;

        private styleable() {
        }
    }
}
