// Stand-in for the Unity Ads SDK interface of the same name, written for this project.
// No ad network is contacted.
package com.unity3d.ads;

/** Receives Unity Ads events. */
public interface IUnityAdsListener {

    /** Called when a placement is ready to show. */
    void onUnityAdsReady(String placementId);

    /** Called when a placement starts showing. */
    void onUnityAdsStart(String placementId);

    /** Called when a placement has finished showing. */
    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    /** Called when an error occurs. */
    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
