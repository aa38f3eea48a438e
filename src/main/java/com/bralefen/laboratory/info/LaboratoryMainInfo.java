/*
 * Holds the lab home page data in four sections: experience entries, feature switches, a
 * discussion group link and bulletin lines. All of it can pass between Android components as a
 * Parcel. Each type writes its fields in a fixed order in writeToParcel, and its Parcel
 * constructor reads them back in that same order, because a Parcel keeps values by position only.
 * The outer class writes its superclass data first and then the four sections, and it reads them
 * back the same way. Each type exposes a CREATOR that Android uses to rebuild it from a Parcel.
 */
package com.bralefen.laboratory.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 实验室主页信息
 */
public class LaboratoryMainInfo extends BaseBean {

	// 新功能体验区域
	private ExperienceBean experience;
	// 实验功能开关区域
	private SettingsBean settings;
	// 实验功能交流区
	private GroupBean group;
	// 最新公告
	private BulletinBean bulletin;


	public BulletinBean getBulletin() {
		return bulletin;
	}

	public ExperienceBean getExperience() {
		return experience;
	}

	public GroupBean getGroup() {
		return group;
	}

	public SettingsBean getSettings() {
		return settings;
	}

	public void setBulletin(BulletinBean bulletin) {
		this.bulletin = bulletin;
	}

	public void setExperience(ExperienceBean experience) {
		this.experience = experience;
	}

	public void setGroup(GroupBean group) {
		this.group = group;
	}

	public void setSettings(SettingsBean settings) {
		this.settings = settings;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass writes its own fields first, and the constructor calls super(in) first to
		// match; moving either call shifts every later read.
		super.writeToParcel(dest, flags);
		// Sections go out as bulletin, experience, settings, group, which is not their declaration
		// order, and the constructor reads them in this order. writeParcelable also stores each
		// section's class name, and a null section is written so that readParcelable returns null.
		dest.writeParcelable(this.bulletin, flags);
		dest.writeParcelable(this.experience, flags);
		dest.writeParcelable(this.settings, flags);
		dest.writeParcelable(this.group, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected LaboratoryMainInfo(Parcel in) {
		super(in);
		// Each section is read with its own class's loader so that the nested class named in the
		// parcel can be found.
		this.bulletin = in.readParcelable(BulletinBean.class.getClassLoader());
		this.experience = in.readParcelable(ExperienceBean.class.getClassLoader());
		this.settings = in.readParcelable(SettingsBean.class.getClassLoader());
		this.group = in.readParcelable(GroupBean.class.getClassLoader());
	}

	/**
	 * Android calls createFromParcel to rebuild the object, for example when it travels in an
	 * Intent or Bundle; newArray only allocates an empty array of the given size.
	 */
	public static final Parcelable.Creator<LaboratoryMainInfo> CREATOR = new Parcelable.Creator<LaboratoryMainInfo>() {
		@Override
		public LaboratoryMainInfo createFromParcel(Parcel source) {
			return new LaboratoryMainInfo(source);
		}

		@Override
		public LaboratoryMainInfo[] newArray(int size) {
			return new LaboratoryMainInfo[size];
		}
	};

	/**
	 * The experience section is a title plus an entry list. The list may be null: writeTypedList
	 * records a null marker that createTypedArrayList turns back into null, while an empty list
	 * stays empty.
	 */
	public static class ExperienceBean  implements Parcelable {

		private String title;
		private List<ListBean> list;

		public List<ListBean> getList() {
			return list;
		}

		public String getTitle() {
			return title;
		}

		public void setList(List<ListBean> list) {
			this.list = list;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The parceled form holds the title and the entry list. Any field added here must be read
		 * back at the same position in the constructor below.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.title);
			dest.writeTypedList(this.list);
		}

		protected ExperienceBean(Parcel in) {
			this.title = in.readString();
			// Inside this class the name ListBean resolves to ExperienceBean's own nested
			// ListBean, not SettingsBean.ListBean.
			this.list = in.createTypedArrayList(ListBean.CREATOR);
		}

		public static final Creator<ExperienceBean> CREATOR = new Creator<ExperienceBean>() {
			@Override
			public ExperienceBean createFromParcel(Parcel source) {
				return new ExperienceBean(source);
			}

			@Override
			public ExperienceBean[] newArray(int size) {
				return new ExperienceBean[size];
			}
		};

		/**
		 * Holds one experience entry; all five fields are strings, and any of them may be null,
		 * which writeString and readString carry through as null.
		 */
		public static class ListBean implements Parcelable {

			private String name;
			private String image;
			private String title;
			private String url;
			private String button_text;

			public String getButton_text() {
				return button_text;
			}

			public String getImage() {
				return image;
			}

			public String getName() {
				return name;
			}

			public String getTitle() {
				return title;
			}

			public String getUrl() {
				return url;
			}

			public void setButton_text(String button_text) {
				this.button_text = button_text;
			}

			public void setImage(String image) {
				this.image = image;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public void setUrl(String url) {
				this.url = url;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// The write order name, image, title, url, button_text must match the read order
				// in the constructor.
				dest.writeString(this.name);
				dest.writeString(this.image);
				dest.writeString(this.title);
				dest.writeString(this.url);
				dest.writeString(this.button_text);
			}

			protected ListBean(Parcel in) {
				this.name = in.readString();
				this.image = in.readString();
				this.title = in.readString();
				this.url = in.readString();
				this.button_text = in.readString();
			}

			public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
				@Override
				public ListBean createFromParcel(Parcel source) {
					return new ListBean(source);
				}

				@Override
				public ListBean[] newArray(int size) {
					return new ListBean[size];
				}
			};
		}
	}

	/**
	 * This section's ListBean is a different class from ExperienceBean.ListBean despite the same
	 * name, so outside code must qualify it as SettingsBean.ListBean, as the item view does.
	 */
	public static class SettingsBean implements Parcelable {

		private String title;
		private List<ListBean> list;

		public List<ListBean> getList() {
			return list;
		}

		public String getTitle() {
			return title;
		}

		public void setList(List<ListBean> list) {
			this.list = list;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The parceled form holds the title and the switch list. It must stay in step with the
		 * constructor below.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.title);
			dest.writeTypedList(this.list);
		}

		protected SettingsBean(Parcel in) {
			this.title = in.readString();
			this.list = in.createTypedArrayList(ListBean.CREATOR);
		}

		public static final Creator<SettingsBean> CREATOR = new Creator<SettingsBean>() {
			@Override
			public SettingsBean createFromParcel(Parcel source) {
				return new SettingsBean(source);
			}

			@Override
			public SettingsBean[] newArray(int size) {
				return new SettingsBean[size];
			}
		};

		/**
		 * Holds one experiment switch: its name and texts, an on/off flag, and the lowest app
		 * version that supports it.
		 */
		public static class ListBean implements Parcelable {

			private String name;
			private String title;
			private String description;
			@SerializedName("switch")
			private boolean switchX;
			private String button_text;

			/**
			 * The item view compares this with the installed version name; if this value is
			 * higher, clicks on that row open the upgrade prompt.
			 */
			private String min_version;

			public String getMin_version() {
				return min_version;
			}

			public void setMin_version(String min_version) {
				this.min_version = min_version;
			}

			public String getButton_text() {
				return button_text;
			}

			public String getDescription() {
				return description;
			}

			public String getName() {
				return name;
			}

			public String getTitle() {
				return title;
			}

			public boolean isSwitchX() {
				return switchX;
			}

			public void setButton_text(String button_text) {
				this.button_text = button_text;
			}

			public void setDescription(String description) {
				this.description = description;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setSwitchX(boolean switchX) {
				this.switchX = switchX;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(this.name);
				dest.writeString(this.title);
				dest.writeString(this.description);
				// The flag is stored as a single byte, 1 for true and 0 for false; the constructor
				// turns any non-zero byte back into true.
				dest.writeByte(this.switchX ? (byte) 1 : (byte) 0);
				dest.writeString(this.button_text);
				// min_version is written last and read last; a field added later must take the
				// same position on both sides.
				dest.writeString(this.min_version);
			}

			protected ListBean(Parcel in) {
				this.name = in.readString();
				this.title = in.readString();
				this.description = in.readString();
				this.switchX = in.readByte() != 0;
				this.button_text = in.readString();
				this.min_version = in.readString();
			}

			public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
				@Override
				public ListBean createFromParcel(Parcel source) {
					return new ListBean(source);
				}

				@Override
				public ListBean[] newArray(int size) {
					return new ListBean[size];
				}
			};
		}
	}

	/**
	 * Holds the discussion group section: a title plus a target that carries link text and a url.
	 */
	public static class GroupBean implements Parcelable {

		private TargetBean target;
		private String title;

		public TargetBean getTarget() {
			return target;
		}

		public String getTitle() {
			return title;
		}

		public void setTarget(TargetBean target) {
			this.target = target;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The parceled form holds the title and the target. It must stay in step with the
			// constructor below.
			dest.writeString(this.title);
			dest.writeParcelable(this.target, flags);
		}

		protected GroupBean(Parcel in) {
			this.title = in.readString();
			// The target is read with TargetBean's loader and comes back null if it was null when
			// written.
			this.target = in.readParcelable(TargetBean.class.getClassLoader());
		}

		public static final Creator<GroupBean> CREATOR = new Creator<GroupBean>() {
			@Override
			public GroupBean createFromParcel(Parcel source) {
				return new GroupBean(source);
			}

			@Override
			public GroupBean[] newArray(int size) {
				return new GroupBean[size];
			}
		};

		/**
		 * Holds the group link: display text and url, written and read in that order.
		 */
		public static class TargetBean implements Parcelable {

			private String text;
			private String url;

			public String getText() {
				return text;
			}

			public String getUrl() {
				return url;
			}

			public void setText(String text) {
				this.text = text;
			}

			public void setUrl(String url) {
				this.url = url;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(this.text);
				dest.writeString(this.url);
			}

			protected TargetBean(Parcel in) {
				this.text = in.readString();
				this.url = in.readString();
			}

			public static final Creator<TargetBean> CREATOR = new Creator<TargetBean>() {
				@Override
				public TargetBean createFromParcel(Parcel source) {
					return new TargetBean(source);
				}

				@Override
				public TargetBean[] newArray(int size) {
					return new TargetBean[size];
				}
			};
		}
	}

	/**
	 * Holds the bulletin lines as plain strings; writeStringList and createStringArrayList keep
	 * their order and bring a null list back as null.
	 */
	public static class BulletinBean implements Parcelable {
		private List<String> list;

		public List<String> getList() {
			return list;
		}

		public void setList(List<String> list) {
			this.list = list;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeStringList(this.list);
		}

		protected BulletinBean(Parcel in) {
			this.list = in.createStringArrayList();
		}

		public static final Creator<BulletinBean> CREATOR = new Creator<BulletinBean>() {
			@Override
			public BulletinBean createFromParcel(Parcel source) {
				return new BulletinBean(source);
			}

			@Override
			public BulletinBean[] newArray(int size) {
				return new BulletinBean[size];
			}
		};
	}


}
