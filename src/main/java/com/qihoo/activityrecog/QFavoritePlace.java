/*
 * Holds a user place together with the stays recorded there, a display name and a local-or-cloud
 * source flag, and carries all of them through Android Parcels. addStayedTime appends a stay and
 * keeps the place's timestamp at the latest stay start. getEstimatedTimeRange turns the stays into
 * one typical weekday time-of-day window: office stays on one day are merged, each start and end
 * is moved onto today's date, and the medians of starts and of ends form the window. getName
 * prefers the explicit name and falls back to the place's address. QTimeRange is the
 * start/duration pair used both for stored stays and for the estimate.
 */
package com.qihoo.activityrecog;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.LocAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class QFavoritePlace implements Parcelable {

    /**
     * Start and length of one stay, both in milliseconds as fed to Calendar.setTimeInMillis; the
     * fields are public and mutable.
     */
    public static final class QTimeRange implements Parcelable, Serializable {
        private static final long serialVersionUID = 1L;
        public long startTime = 0L;
        public long duration = 0L;

        public static final Parcelable.Creator<QTimeRange> CREATOR = new Parcelable.Creator<QTimeRange>() {
            public QFavoritePlace.QTimeRange createFromParcel(Parcel source) {
                return new QFavoritePlace.QTimeRange(source);
            }

            public QFavoritePlace.QTimeRange[] newArray(int size) {
                return new QFavoritePlace.QTimeRange[size];
            }
        };

        public QTimeRange(long startTime, long duration) {
            this.startTime = startTime;
            this.duration = duration;
        }

        private QTimeRange(Parcel in) {
            this.startTime = in.readLong();
            this.duration = in.readLong();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.startTime);
            dest.writeLong(this.duration);
        }
    }

    /**
     * Orders favorites by ascending place confidence, least confident first; both places must be
     * non-null.
     */
    public static final class QPlaceComparator implements Comparator<QFavoritePlace> {
        public int compare(QFavoritePlace first, QFavoritePlace second) {
            return first.getPlace().getConfidence() - second.getPlace()
                    .getConfidence();
        }
    }

    public static final int kDataSourceCloud = 1;
    public static final int kDataSourceLocal = 0;
    public static final Parcelable.Creator<QFavoritePlace> CREATOR = new Parcelable.Creator<QFavoritePlace>() {
        public QFavoritePlace createFromParcel(Parcel source) {
            return new QFavoritePlace(source);
        }

        public QFavoritePlace[] newArray(int size) {
            return new QFavoritePlace[size];
        }
    };
    private int dataSource = 0;
    private String name = "";
    private QUserPlace place;
    /**
     * Stays in insertion order; getStayedTime returns this same list, not a copy.
     */
    private List<QTimeRange> stayedTimes = new ArrayList();

    /**
     * Read order must match writeToParcel: place, stay list, name, data source; readTypedList
     * fills the empty list created above.
     */
    private QFavoritePlace(Parcel in) {
        this.place = ((QUserPlace) in.readParcelable(QUserPlace.class.getClassLoader()));
        in.readTypedList(this.stayedTimes, QTimeRange.CREATOR);
        this.name = in.readString();
        this.dataSource = in.readInt();
    }

    public QFavoritePlace(QUserPlace place) {
        this.place = place;
    }

    /**
     * A null list keeps the fresh empty list; a non-null list is stored as given, so later
     * addStayedTime calls append to the caller's list.
     */
    public QFavoritePlace(QUserPlace place, List<QFavoritePlace.QTimeRange> stayedTimes) {
        this.place = place;
        if (stayedTimes != null) {
            this.stayedTimes = stayedTimes;
        }
    }

    /**
     * Moves the place time forward only when this stay starts later, so it tracks the most recent
     * stay start; the stay is appended even when place is null.
     */
    public void addStayedTime(long startTime, long duration) {
        if ((this.place != null) && (startTime > this.place.getTime())) {
            this.place.setTime(startTime);
        }
        this.stayedTimes.add(new QTimeRange(startTime, duration));
    }

    public int describeContents() {
        return 0;
    }

    public int getDataSource() {
        return this.dataSource;
    }

    /**
     * Returns null when no weekday start or no weekday end remains. Example: weekday stays
     * 08:00–17:00, 09:00–18:00 and 10:00–19:00 give sorted starts 8, 9, 10 and ends 17, 18, 19 on
     * today's date; index 3/2=1 picks 09:00 and 18:00, so the result starts today at 09:00 and
     * lasts 9 hours.
     */
    public QFavoritePlace.QTimeRange getEstimatedTimeRange() {
        Calendar today = Calendar.getInstance();
        int year = today.get(1);
        int month = today.get(2);
        int dayOfMonth = today.get(5);
        // Working copies; merging widens these copies, never the objects held in stayedTimes.
        ArrayList mergedRanges = new ArrayList();
        for (Iterator rangeIterator = this.stayedTimes.iterator(); rangeIterator.hasNext(); ) {
            QFavoritePlace.QTimeRange range = (QFavoritePlace.QTimeRange) rangeIterator
                    .next();
            if (mergedRanges.isEmpty()) {
                mergedRanges.add(new QTimeRange(range.startTime, range.duration));
            } else {
                QFavoritePlace.QTimeRange newRange = null;
                if (this.place.getType() == QUserPlace.kPlaceOffice) {
                    // office stays on the same day of the year are merged into one range
                    Calendar rangeDay = Calendar.getInstance();
                    rangeDay.setTimeInMillis(range.startTime);
                    boolean merged = false;
                    Iterator mergedIterator = mergedRanges.iterator();
                    while (mergedIterator.hasNext()) {
                        QFavoritePlace.QTimeRange existing = (QFavoritePlace.QTimeRange) mergedIterator
                                .next();
                        Calendar existingDay = Calendar.getInstance();
                        existingDay.setTimeInMillis(existing.startTime);
                        // Example: an existing 09:00 range of 2 hours and a new 10:00 range of 3
                        // hours become 09:00 lasting 4 hours. Only the first same-day range is
                        // widened, and the match uses DAY_OF_YEAR alone, ignoring the year.
                        if (rangeDay.get(6) == existingDay.get(6)) {
                            long start = range.startTime;
                            long end = range.duration + range.startTime;
                            long existingStart = existing.startTime;
                            long existingEnd = existing.duration + existing.startTime;
                            existing.startTime = Math.min(start, existingStart);
                            existing.duration = (Math.max(end, existingEnd) - existing.startTime);
                            merged = true;
                            break;
                        }
                    }
                    if (!merged) {
                        newRange = new QTimeRange(range.startTime, range.duration);
                    }
                } else {
                    newRange = new QTimeRange(range.startTime, range.duration);
                }
                if (newRange != null) {
                    mergedRanges.add(newRange);
                }
            }
        }
        ArrayList startTimes = new ArrayList();
        ArrayList endTimes = new ArrayList();
        Iterator resultIterator = mergedRanges.iterator();
        // Counts ranges whose end falls on another day of month than their start, such as 22:00 to
        // 07:00.
        int crossDayCount = 0;
        while (resultIterator.hasNext()) {
            QFavoritePlace.QTimeRange range = (QFavoritePlace.QTimeRange) resultIterator
                    .next();
            Calendar startCalendar = Calendar.getInstance();
            Calendar endCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(range.startTime);
            endCalendar.setTimeInMillis(range.duration + range.startTime);
            if (startCalendar.get(5) != endCalendar.get(5)) {
                crossDayCount++;
            }
            // weekend days (Saturday, Sunday) are left out
            if ((startCalendar.get(7) != 7) && (startCalendar.get(7) != 1)) {
                // Keeps the time of day but replaces the date with today's, making all values
                // comparable.
                startCalendar.set(year, month, dayOfMonth);
                startTimes.add(Long.valueOf(startCalendar.getTimeInMillis()));
            }
            if ((endCalendar.get(7) != 7) && (endCalendar.get(7) != 1)) {
                endCalendar.set(year, month, dayOfMonth);
                endTimes.add(Long.valueOf(endCalendar.getTimeInMillis()));
            }
        }
        if ((!startTimes.isEmpty()) && (!endTimes.isEmpty())) {
            Collections.sort(startTimes);
            Collections.sort(endTimes);
            // Index size/2 gives the middle value for odd sizes and the upper middle for even
            // sizes, e.g. index 2 of 4.
            long medianStart = ((Long) startTimes.get(startTimes.size() / 2)).longValue();
            long medianEnd = ((Long) endTimes.get(endTimes.size() / 2)).longValue();
            // For home places with more than one overnight stay, the median end counts as next
            // morning: start 22:00 and end 07:00 become a 9-hour window rather than a negative
            // one.
            if ((crossDayCount > 1) && (this.place.getType() == QUserPlace.kPlaceHome)) {
                medianEnd += 86400000L;
            }
            return new QTimeRange(medianStart, medianEnd - medianStart);
        }
        return null;
    }

    /**
     * Uses the explicit name when non-empty; otherwise the address's c() value, then m() if that
     * is empty; with no place or address the result is "".
     */
    public String getName() {
        String str;
        if ((this.name != null) && (!this.name.isEmpty())) {
            str = this.name;
        } else {
            str = "";
            if ((this.place != null) && (this.place.getAddress() != null)) {
                LocAddress adr = this.place.getAddress();
                str = adr.c();
                if (str.isEmpty() && adr.m() != null) {
                    str = adr.m();

                }
            }

        }
        return str;
    }

    public QUserPlace getPlace() {
        return this.place;
    }

    public List<QFavoritePlace.QTimeRange> getStayedTime() {
        return this.stayedTimes;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlace(QUserPlace place) {
        this.place = place;
    }

    /**
     * Write order must stay in step with the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.place, 0);
        dest.writeTypedList(this.stayedTimes);
        dest.writeString(this.name);
        dest.writeInt(this.dataSource);
    }
}
