/*
 * Holds one line of the connection log: its level, a time in milliseconds (by default the moment
 * of creation) and its text. It can also be sent through a Parcel.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One line of the connection log kept by SettingsStore.
 */
public class HistoryItem implements Parcelable {

    public enum Level {
        /**
         * The codes 1 and 2 returned by getValue differ from the ordinals 0 and 1 that
         * writeToParcel writes.
         */
        ERROR(1),
        INFO(2);

        private final int value;

        Level(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Level level;
    private final long time;
    private final String text;

    public HistoryItem(Level level, String text) {
        this(level, System.currentTimeMillis(), text);
    }

    public HistoryItem(Level level, long time, String text) {
        this.level = level;
        this.time = time;
        // Null text is stored as "", so both getText methods always return a non-null string.
        this.text = text == null ? "" : text;
    }

    public Level getLevel() {
        return level;
    }

    public long getTime() {
        return time;
    }

    // The screen reads the line as HTML, so the plain text is escaped
    public String getText(Context context) {
        return TextUtils.htmlEncode(text);
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The level is written by ordinal, so ERROR goes out as 0. createFromParcel indexes
        // Level.values() with that same number, so the order of the enum constants must stay the
        // same as long as parcels are read back.
        dest.writeInt(level.ordinal());
        dest.writeLong(time);
        dest.writeString(text);
    }

    public static final Creator<HistoryItem> CREATOR = new Creator<HistoryItem>() {
        @Override
        public HistoryItem createFromParcel(Parcel in) {
            return new HistoryItem(Level.values()[in.readInt()], in.readLong(), in.readString());
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };
}
