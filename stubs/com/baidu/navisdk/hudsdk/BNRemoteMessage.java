// Stand-in, written for this project, of the navigation SDK's guidance messages. The SDK's key
// authorisation is a sign-in service; this stand-in just lets the code run.
package com.baidu.navisdk.hudsdk;

/**
 * Guidance messages the navigation app sends. Each type carries only the values MainActivity
 * reads, set through its constructor.
 */
public class BNRemoteMessage {

    public static class BNRGManeuver {
        private final String mManeuverName;
        private final int mManeuverDistance;
        private final String mNextRoadName;
        private final boolean mIsStraight;
        private final int[] mManeuverLaneSignArray;
        private final int mManeuverLaneTotalType;

        public BNRGManeuver(String maneuverName, int maneuverDistance, String nextRoadName,
                boolean isStraight, int[] maneuverLaneSignArray, int maneuverLaneTotalType) {
            mManeuverName = maneuverName;
            mManeuverDistance = maneuverDistance;
            mNextRoadName = nextRoadName;
            mIsStraight = isStraight;
            mManeuverLaneSignArray = maneuverLaneSignArray;
            mManeuverLaneTotalType = maneuverLaneTotalType;
        }

        public String getManeuverName() {
            return mManeuverName;
        }

        public int getManeuverDistance() {
            return mManeuverDistance;
        }

        public String getNextRoadName() {
            return mNextRoadName;
        }

        // Spelled as the callers spell it.
        public boolean getIsStragiht() {
            return mIsStraight;
        }

        public int[] getManeuverLaneSignArray() {
            return mManeuverLaneSignArray;
        }

        public int getManeuverLaneTotalType() {
            return mManeuverLaneTotalType;
        }
    }

    public static class BNRGCarInfo {
        private final int mCarAngle;
        private final int mCurSpeed;

        public BNRGCarInfo(int carAngle, int curSpeed) {
            mCarAngle = carAngle;
            mCurSpeed = curSpeed;
        }

        public int getCarAngle() {
            return mCarAngle;
        }

        public int getCurSpeed() {
            return mCurSpeed;
        }
    }

    public static class BNRGAssistant {
        private final int mAssistantType;
        private final int mAssistantDistance;
        private final int mAssistantLimitedSpeed;

        public BNRGAssistant(int assistantType, int assistantDistance, int assistantLimitedSpeed) {
            mAssistantType = assistantType;
            mAssistantDistance = assistantDistance;
            mAssistantLimitedSpeed = assistantLimitedSpeed;
        }

        public int getAssistantType() {
            return mAssistantType;
        }

        public int getAssistantDistance() {
            return mAssistantDistance;
        }

        public int getAssistantLimitedSpeed() {
            return mAssistantLimitedSpeed;
        }
    }

    public static class BNRGAuthSuccess {
        private final String mServerVersion;

        public BNRGAuthSuccess(String serverVersion) {
            mServerVersion = serverVersion;
        }

        public String getServerVersion() {
            return mServerVersion;
        }
    }

    public static class BNRGRemainInfo {
        private final int mRemainDistance;
        private final int mRemainTime;

        /** remainDistance in metres, remainTime in seconds. */
        public BNRGRemainInfo(int remainDistance, int remainTime) {
            mRemainDistance = remainDistance;
            mRemainTime = remainTime;
        }

        public int getRemainDistance() {
            return mRemainDistance;
        }

        public int getRemainTime() {
            return mRemainTime;
        }
    }

    public static class BNRGCurrentRoad {
        private final String mCurrentRoadName;

        public BNRGCurrentRoad(String currentRoadName) {
            mCurrentRoadName = currentRoadName;
        }

        public String getCurrentRoadName() {
            return mCurrentRoadName;
        }
    }

    public static class BNRGServiceArea {
        private final String mServiceAreaName;
        private final int mServiceAreaDistance;

        public BNRGServiceArea(String serviceAreaName, int serviceAreaDistance) {
            mServiceAreaName = serviceAreaName;
            mServiceAreaDistance = serviceAreaDistance;
        }

        public String getServiceAreaName() {
            return mServiceAreaName;
        }

        public int getServiceAreaDistance() {
            return mServiceAreaDistance;
        }
    }

    public static class BNRGNextRoad {
        private final String mNextRoadName;

        public BNRGNextRoad(String nextRoadName) {
            mNextRoadName = nextRoadName;
        }

        public String getNextRoadName() {
            return mNextRoadName;
        }
    }

    // Message types MainActivity reads nothing from; each has only the default no-arg constructor.

    public static class BNRGNaviStart {
    }

    public static class BNRGRPYawing {
    }

    public static class BNRGRPYawComplete {
    }

    public static class BNRGGPSNormal {
    }

    public static class BNRGGPSLost {
    }

    public static class BNRGCruiseStart {
    }

    public static class BNRGCruiseEnd {
    }

    public static class BNRGNaviEnd {
    }

    public static class BNEnlargeRoad {
    }

    public static class BNRGNearByCameraInfo {
    }

    public static class BNRGCurShapeIndexUpdate {
    }

    public static class BNRGDestInfo {
    }

    public static class BNRGCarTunelInfo {
    }

    public static class BNRGCarFreeStatus {
    }

    public static class BNRGRouteInfo {
    }
}
