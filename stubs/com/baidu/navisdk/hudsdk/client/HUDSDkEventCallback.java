// Stand-in, written for this project, of the navigation SDK's callbacks. The SDK's key
// authorisation is a sign-in service; this stand-in just lets the code run.
package com.baidu.navisdk.hudsdk.client;

import com.baidu.navisdk.hudsdk.BNRemoteMessage;

/** Callbacks through which the navigation service reports its connection and guidance. */
public interface HUDSDkEventCallback {

    interface OnConnectCallback {
        void onReConnected();

        void onConnected();

        void onClose(int code, String reason);

        void onAuth(BNRemoteMessage.BNRGAuthSuccess authSuccess);

        void onEndLBSAuth(int code, String message);

        void onStartLBSAuth();
    }

    interface OnRGInfoEventCallback {
        void onNaviStart(BNRemoteMessage.BNRGNaviStart naviStart);

        void onRoutePlanYawing(BNRemoteMessage.BNRGRPYawing yawing);

        void onRoutePlanYawComplete(BNRemoteMessage.BNRGRPYawComplete yawComplete);

        void onRemainInfo(BNRemoteMessage.BNRGRemainInfo remainInfo);

        void onAssistant(BNRemoteMessage.BNRGAssistant assistant);

        void onCarInfo(BNRemoteMessage.BNRGCarInfo carInfo);

        void onManeuver(BNRemoteMessage.BNRGManeuver maneuver);

        void onGPSNormal(BNRemoteMessage.BNRGGPSNormal gpsNormal);

        void onGPSLost(BNRemoteMessage.BNRGGPSLost gpsLost);

        void onCruiseStart(BNRemoteMessage.BNRGCruiseStart cruiseStart);

        void onCruiseEnd(BNRemoteMessage.BNRGCruiseEnd cruiseEnd);

        void onNaviEnd(BNRemoteMessage.BNRGNaviEnd naviEnd);

        void onEnlargeRoad(BNRemoteMessage.BNEnlargeRoad enlargeRoad);

        void onNearByCamera(BNRemoteMessage.BNRGNearByCameraInfo nearByCamera);

        void onCurrentRoad(BNRemoteMessage.BNRGCurrentRoad currentRoad);

        void onServiceArea(BNRemoteMessage.BNRGServiceArea serviceArea);

        void onNextRoad(BNRemoteMessage.BNRGNextRoad nextRoad);

        void onCurShapeIndexUpdate(BNRemoteMessage.BNRGCurShapeIndexUpdate shapeIndexUpdate);

        void onDestInfo(BNRemoteMessage.BNRGDestInfo destInfo);

        void onCarTunelInfo(BNRemoteMessage.BNRGCarTunelInfo carTunelInfo);

        void onCarFreeStatus(BNRemoteMessage.BNRGCarFreeStatus carFreeStatus);

        void onRouteInfo(BNRemoteMessage.BNRGRouteInfo routeInfo);
    }
}
