/*
 * Holds a meeting problem report as a plain data tree, with no logic of its own. It has one local
 * RoomUserState and a list of remote ones, and each user has a list of OrderState subscription
 * records. Callers fill it through setters and by adding to the lists that the getters return.
 * Those lists are created empty and have no setters, so each object keeps the same list for its
 * whole life.
 */
package com.dalleto.webrtc.ui.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A meeting's problem report: the local user's and each remote user's connection history, sent
 * as JSON with the meeting log.
 */
public class BugMessageState {
    /**
     * Null until setLocalUser is called.
     */
    private RoomUserState localUser;
    /**
     * Created empty and never reassigned here; getRoomUserStates returns this same list, so
     * entries are added through it.
     */
    private List<RoomUserState> roomUserStates = new ArrayList<>();
    /**
     * Stored as given; nothing here ties it to the size of roomUserStates.
     */
    private int count;

    public RoomUserState getLocalUser() {
        return localUser;
    }

    public void setLocalUser(RoomUserState localUser) {
        this.localUser = localUser;
    }

    public List<RoomUserState> getRoomUserStates() {
        return roomUserStates;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public static class RoomUserState {
        /**
         * roomID, master and loginState have setters but no getters in this class.
         */
        private String roomID;
        private String userID;
        private boolean master;
        private boolean loginState;
        /**
         * The class never increments brokenCount or leaveCount itself; callers set the totals.
         */
        private int brokenCount;
        private int leaveCount;
        /**
         * One list per user, created empty and filled through getOrderStates, the same way as
         * roomUserStates.
         */
        private List<OrderState> orderStates = new ArrayList<>();

        public void setRoomID(String roomID) {
            this.roomID = roomID;
        }

        public String getUserID() {
            return userID;
        }

        public void setUserID(String userID) {
            this.userID = userID;
        }

        public void setMaster(boolean master) {
            this.master = master;
        }

        public void setLoginState(boolean loginState) {
            this.loginState = loginState;
        }

        public int getBrokenCount() {
            return brokenCount;
        }

        public void setBrokenCount(int brokenCount) {
            this.brokenCount = brokenCount;
        }

        public int getLeaveCount() {
            return leaveCount;
        }

        public void setLeaveCount(int leaveCount) {
            this.leaveCount = leaveCount;
        }

        public List<OrderState> getOrderStates() {
            return orderStates;
        }

        /** One subscription to the user's stream: from start until its first frame or its end (seconds). */
        public static class OrderState {
            /**
             * Set only through setState; this class offers no getter for it.
             */
            private boolean state;
            private long startTimeStamp;
            private long endTimeStamp;
            /**
             * Stored separately; nothing here derives it from endTimeStamp minus startTimeStamp.
             */
            private long delayTime;

            public void setState(boolean state) {
                this.state = state;
            }

            public long getStartTimeStamp() {
                return startTimeStamp;
            }

            public void setStartTimeStamp(long startTimeStamp) {
                this.startTimeStamp = startTimeStamp;
            }

            public long getEndTimeStamp() {
                return endTimeStamp;
            }

            public void setEndTimeStamp(long endTimeStamp) {
                this.endTimeStamp = endTimeStamp;
            }

            public long getDelayTime() {
                return delayTime;
            }

            public void setDelayTime(long delayTime) {
                this.delayTime = delayTime;
            }
        }
    }
}
