/*
 * Polls the video position while the timer view has a positive duration and pushes the remaining
 * time to the timer view and listener. For lists with more than one ad, it swaps the status
 * tracker whenever the current ad index changes. It reposts itself every 200 ms unless paused, and
 * otherwise removes the timer task.
 */
package com.letv.admodule;

import com.letv.adlib.managers.status.ad.AdStatusManager;

class AdProgressTask implements Runnable {
    final AdView adView;

    AdProgressTask(AdView adview) {
        adView = adview;
    }

    @Override
    public void run() {
        if(adView.timerView != null && adView.timerView.getDuration() > 0) {
            int progress = adView.videoView.getCurrentPosition();
            // Position 0 and positions past totalDuration are skipped; with a total of 15000 and a
            // position of 4000, the remaining value is 11000.
            if(progress != 0 && adView.totalDuration >= progress) {
                // 更新播放剩余时间
            	adView.timerView.setRemainingSeconds(adView.totalDuration - progress);

                // 回调剩余时间
                if(adView.timerListener != null)
                {
                	adView.timerListener.adTimer(adView.totalDuration - progress);
                }
                
                // 多个tvc播放时，回调统计数据                
                if(adView.adList != null && adView.adList.size() > 1) {
                    if(adView.currentIndex != adView.getCurrentAdIndex()) {
                    	adView.currentIndex = adView.getCurrentAdIndex();
                        if(adView.statusManager != null)
                            adView.statusManager.onAdPlayComplete();
                        adView.statusManager = new AdStatusManager(adView.adList.get(adView.currentIndex).adElement);
                        adView.statusManager.onAdPlayStart();
                    }                    
                }
            }
            if(!adView.paused)
                adView.postDelayed(this, 200L);
        } else {
            adView.removeCallbacks(adView.timerTask);
        }
    }
}
