package com.am.pullview;

public final class R {
	public static final class attr {
		public static final int layoutManager = 2130772511;
		public static final int reverseLayout = 2130772513;
		public static final int spanCount = 2130772512;
		public static final int stackFromEnd = 2130772514;
	}

	public static final class drawable {
		public static final int ic_launcher = 2130837880;
		public static final int loading = 2130837997;
		public static final int news_item_bg = 2130838093;
		public static final int progress_middle = 2130838152;
		public static final int xlistview_arrow = 2130838360;
	}

	public static final class dimen {
		public static final int item_touch_helper_max_drag_scroll_per_frame = 2131297087;
	}

	public static final class id {
		public static final int item_touch_helper_previous_elevation = 2131689495;
		public static final int tag_SparseArray = 2131689548;
		public static final int tag_viewHolder = 2131689551;
	}

	public static final class string {
		public static final int app_name = 2131230807;
		public static final int ptr_pull_to_refresh = 2131231742;
		public static final int ptr_release_to_refresh = 2131231743;
		public static final int xlistview_footer_hint_normal = 2131232047;
		public static final int xlistview_footer_hint_ready = 2131232048;
		public static final int xlistview_header_hint_loading = 2131232049;
		public static final int xlistview_header_hint_normal = 2131232050;
		public static final int xlistview_header_hint_ready = 2131232051;
		public static final int xlistview_header_last_time = 2131232052;
	}

	public static final class styleable {
		public static final int[] RecyclerView;
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 2;
		public static final int RecyclerView_reverseLayout = 4;
		public static final int RecyclerView_spanCount = 3;
		public static final int RecyclerView_stackFromEnd = 5;

		static {
			RecyclerView = new int[] { 16842948, 16842993, 2130772511, 2130772512, 2130772513, 2130772514, 2130772515, 2130772516, 2130772517,
					2130772518, 2130772519 };
		}
	}
}
