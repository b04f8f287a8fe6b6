/*
 * Receives alert notifications, either single or batched, copies each Alert by clone, and passes
 * the copy to the alarm cache through addOrUpdateAlarmWithProbeID. When the
 * enableRealtimeAlarmProfile fault setting is on, the same copy is also queued for alarm
 * correlation on a one-thread executor. Correlation therefore runs off the notifying thread, one
 * alarm at a time in queue order. Any exception is logged and ends processing of the rest of that
 * batch.
 */
package com.calvodex.opmanager.fault.listener;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.util.XMLNode;
import com.calvodex.opmanager.fault.alarmprofile.AlarmCorrelationHandler;
import com.calvodex.opmanager.fault.util.FaultSettingsHandler;
import com.me.opmanager.server.cache.AlarmCacheHandler;

import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ITOMFaultListener implements AlertListener {

    /**
     * The single worker thread runs correlation tasks one after another. Tasks wait in the pool's
     * unbounded queue if correlation falls behind incoming alerts.
     */
    private static final ExecutorService ALARM_CORRELATION_EXECUTOR = Executors.newFixedThreadPool(1);


    @Override
    public void update(XMLNode xmlNode) {}

    @Override
    public void listenAlert(AlertActionInformer actionInformer) {
        try
            {
                Alert alt = null;

                if (actionInformer.isBatchUpdate())
                {
                    Vector alertVectors = actionInformer.getAlertList();
                    Enumeration e = alertVectors.elements();

                    while(e.hasMoreElements()) {
                        Object obj = e.nextElement();
                        if (obj instanceof Alert) {
                            // Elements that are not Alert instances are skipped without logging.
                            // The clone is the object that both the cache and any correlation task
                            // receive.
                            Alert clonedAlert = (Alert) ((Alert)obj).clone();
                            processAlertInCache(clonedAlert);
                        }
                    }
                }else{

                    alt = actionInformer.getAlert() ;

                    if (alt != null)
                    {
                        Alert clonedAlert = (Alert) alt.clone();
                        processAlertInCache(clonedAlert);
                    }
                }
            }
        catch(Exception ex)
        {
            OpManagerLogger.printErr(1, "Exception in ITOMFaultObserver", ex);
        }
    }

    private void processAlertInCache(Alert alert) {
        AlarmCacheHandler.getInstance().addOrUpdateAlarmWithProbeID(alert);
        // The setting is read for each alert, so a change takes effect from the next alert. The
        // cache update above always runs first, on the calling thread.
        if(FaultSettingsHandler.getInstance().getBooleanProperty("enableRealtimeAlarmProfile")) {
            ALARM_CORRELATION_EXECUTOR.submit(() -> {
                AlarmCorrelationHandler.getInstance().processAlarmCorrelation(alert);
            });
        }
    }
}
