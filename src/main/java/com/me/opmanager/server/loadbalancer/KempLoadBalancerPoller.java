/*
 * Polls one load balancer device over SNMP for the current state of its virtual services (VS) and
 * real servers (RS), and compares each state with the last known value held in LoadBalancerUtil's
 * caches. A run first reads the device's alarm-suppression flag, then does the VS pass, then the
 * RS pass, and both share one SnmpTarget. In each pass a state change can clear a not-responding
 * mark, update the topology object's status and raise an Event. Cached entries that the device no
 * longer reports are handed to KempTopoUtil for not-responding handling, and changed objects are
 * written back to the topology database.
 */
package com.me.opmanager.server.loadbalancer;

import com.adventnet.me.opmanager.server.snmp.OPMSNMPUtils;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.calvodex.opmanager.fault.alarmsuppression.SuppressAlarmDBUtil;
import com.me.opmanager.server.loadbalancer.topoobject.KempRSObject;
import com.me.opmanager.server.loadbalancer.topoobject.KempVSObject;
import com.me.opmanager.server.loadbalancer.util.KempTopoUtil;
import com.me.opmanager.server.loadbalancer.util.LoadBalancerUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance is tied to the one device object given to its constructor, and run performs a
 * single polling pass; since a Thread can be started only once, a new poll needs a new instance.
 */
public class KempLoadBalancerPoller extends Thread {

    /**
     * Looked up once per instance and used to fetch VS and RS objects by name and to store updated
     * VS objects.
     */
    private TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
    private OpManagerObject opmObj = null;

    public KempLoadBalancerPoller(OpManagerObject lbObj) {
        this.opmObj = lbObj;
    }

    @Override
    public void run() {
        // One target serves both passes; each state getter sets its own OID on it before walking,
        // so the second walk is not affected by the first.
        SnmpTarget target = OPMSNMPUtils.getSnmpTarget(this.opmObj);
        // Suppression is read once, so the VS and RS passes make their alarm decisions on the same
        // value.
        boolean isAlarmSuppressed = SuppressAlarmDBUtil.isElementInSuppressionState(this.opmObj.getName(), "Devices");
        OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.run::is device alarm supperessed:: "+isAlarmSuppressed, 4);
        // The VS pass runs before the RS pass, and each catches its own exceptions, so a failure
        // while polling services still lets real servers be polled.
        vsStatusPoll(this.opmObj, target, isAlarmSuppressed);
        rsStatusPoll(this.opmObj, target, isAlarmSuppressed);
    }

    /**
     * Walks the device's VS state table and acts only on services whose state differs from the
     * cached state; changed objects are collected in modifiedList and written in one batch at the
     * end.
     */
    private void vsStatusPoll(ManagedObject managedObject, SnmpTarget target, boolean isAlarmSuppressed) {

        List<KempVSObject> modifiedList = new ArrayList<KempVSObject>();
        try {
            Map<Long, Map<String, Object>> oldVsMap = LoadBalancerUtil.getInstance().getKempVSFromCache(managedObject.getName());
            Map<Integer, Long> indexMap = LoadBalancerUtil.getInstance().getKempVsIndexFromCache(managedObject.getName());
            List<Integer> deletedIndex = LoadBalancerUtil.getInstance().getKempVsIndexFromDeletedCache(managedObject.getName());
            List<Integer> unmanagedIndex = LoadBalancerUtil.getInstance().getKempUnmanagedVsIndexFromCache(managedObject.getName());
            // A null unmanaged list becomes empty so that the contains check below simply treats
            // every index as alert-enabled.
            if (unmanagedIndex == null) {
                unmanagedIndex = new ArrayList<Integer>();
            }
            
            // Indices in the deleted cache are already dropped here, so they never reach the
            // comparison loop.
            Map<Integer, Integer> vsStateMap = getVsState(target, deletedIndex);
            Map<String, Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("KempVirtualService");
            for (Map.Entry<Integer, Integer> entry : vsStateMap.entrySet()) {
                int index = entry.getKey();
                int vsState = entry.getValue();

                Long moId = indexMap.get(index);
                // An index the device reports but the cache has no MO id for is skipped, so
                // nothing happens for it in this pass.
                if (moId == null) {
                    continue;
                }
                // Removing each matched entry leaves in oldVsMap only the cached services that
                // were not matched this poll; that remainder is what checkNotRespondingStateForVS
                // receives below.
                Map<String, Object> oldVs = oldVsMap.remove(moId);                
                int oldVsState = (Integer) oldVs.get("vsState");
                // The severity map is keyed by the state's decimal string, so a device state of 2
                // is looked up under "2".
                int moStatus = severityMap.get("" + vsState);
                if (vsState != oldVsState) {
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.vsStatusPoll::VS details from cache:: " + oldVs, 4);

                    String moName = (String) oldVs.get("name");
                    KempVSObject vsObject = (KempVSObject) topoApi.getByName(moName);
                    
                    boolean update = false;
                    // A service that was marked not responding is marked responding again whenever
                    // a state change is seen, even if the alarm branch below is skipped; update
                    // makes sure this change is still saved.
                    if(!vsObject.getResponseState()){
                        KempTopoUtil.getInstance().removeNotReponseStateEntries(vsObject.getMoID());
                        vsObject.setResponseState(true);
                        update = true;
                    }
                    
                    String oldStateStr = KempLoadBalancerConstants.VS_STATEMAP.get(oldVsState);
                    String newStateStr = KempLoadBalancerConstants.VS_STATEMAP.get(vsState);
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.vsStatusPoll::Updated VS obj props:: "+vsObject.getProperties(),  4);
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.vsStatusPoll:: VS alert disabled index list:: " + unmanagedIndex,  4);
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.vsStatusPoll::Virtual Service (" + vsObject.getDisplayName() + ") state has been changed from " + oldStateStr + " to " + newStateStr, 1);
                    // A clear status (5) is always applied, other states only when alarms are enabled
                    if(moStatus == 5 || !isAlarmSuppressed && !unmanagedIndex.contains(index) && EventMgr.emgr.getDefAlarmRule("KEMP_VS_STATE", managedObject.getName()).getManage()){
                        vsObject.setVsState(vsState);
                        vsObject.setStatus(moStatus);
                        vsObject.setState(KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(moStatus));
                        update = true;
                        // The localized template gets the service display name, the old state text
                        // and the new state text as arguments 0, 1 and 2.
                        String alarmMsg = MessageFormat.format(NmsUtil.GetString("webclient.kemp.vs.status.changed"), vsObject.getDisplayName(), oldStateStr, newStateStr);
                        Event evt = new Event();
                        evt.setSource(managedObject.getName());
                        evt.setDisplayName(managedObject.getDisplayName());
                        evt.setCategory(((OpManagerObject)managedObject).getCategory());
                        evt.setSeverity(moStatus);
                        // Entity and alarm code both carry the VS MO id, so each service gets its
                        // own entity and alarm code on the parent device.
                        evt.setEntity("KEMP_VS_" + vsObject.getMoID());
                        evt.setText(alarmMsg);
                        evt.setAlarmCode("KEMP_VS_STATE_" + vsObject.getMoID());
                        evt.setEventType("Kemp Virtual Service State Change");
                        EventMgr.emgr.addEvent(evt);
                    }
                    // An object is saved when its response state was reset, its status was
                    // changed, or both.
                    if(update){
                        modifiedList.add(vsObject);
                    }
                }
            }
            KempTopoUtil.getInstance().checkNotRespondingStateForVS(oldVsMap, modifiedList);
            if(!modifiedList.isEmpty()){
                updateVsMo(managedObject.getName(), modifiedList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the VS state column and returns a map from table index to numeric state, leaving out
     * deleted indices; a null deleted list means nothing is filtered.
     */
    private Map<Integer, Integer> getVsState(SnmpTarget target, List<Integer> deletedIndex) {
        Map<Integer, Integer> vsStateMap = new HashMap<Integer, Integer>();
        try {
            target.setSnmpOID(KempLoadBalancerConstants.VS_STATE);
            SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
            int varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                // The instance is the part of the OID after the VS_STATE prefix and its dot, so a
                // row whose OID is VS_STATE followed by .7 gives index 7.
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(KempLoadBalancerConstants.VS_STATE + ".", "");
                int instance = Integer.parseInt(instanceStr);
                if (deletedIndex == null || !deletedIndex.contains(instance)) {
                    String value = varbinds[i][0].getVariable().toString();
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.vsStatusPoll:: Kemp VS index:: " + instanceStr + " :: state:: " + value, 4);
                    // The variable's text is parsed as an integer, so a non-numeric value throws
                    // and ends the walk at that row.
                    vsStateMap.put(instance, Integer.valueOf(value));
                }
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("KempLoadBalancerPoller.getVsState:: Exception while get VS state from Load balancer device. " + e.getMessage(), 1);
            e.printStackTrace();
        }
        // On an exception the rows already put into the map are still returned, so the caller
        // works on a partial result instead of stopping.
        return vsStateMap;
    }

    /**
     * Writes each object to the topology database and then refreshes the VS cache with it; an
     * exception stops the loop, so later objects in the list are neither written nor cached.
     */
    private void updateVsMo(String lbMoName, List<KempVSObject> list) {
        try {
            for (KempVSObject vsObject : list) {
                topoApi.updateObject(vsObject);
                LoadBalancerUtil.getInstance().addKempVsToCache(lbMoName, vsObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as the VS pass for real servers, with its own caches, severity map,
     * alarm rule and event fields; the deleted RS indices are read inside getRsState.
     */
    private void rsStatusPoll(ManagedObject managedObject, SnmpTarget target, boolean isAlarmSuppressed) {
        try {
            List<KempRSObject> modifiedList = new ArrayList<KempRSObject>();
            Map<Long, Map<String, Object>> oldRsMap = LoadBalancerUtil.getInstance().getKempRsFromCache(managedObject.getName());
            List<Integer> unmanagedRs = LoadBalancerUtil.getInstance().getKempUnmanagedRsIndex(managedObject.getName());
            Map<Integer, Long> indexMap = LoadBalancerUtil.getInstance().getKempRsIndexFromCache(managedObject.getName());
            if (unmanagedRs == null) {
                unmanagedRs = new ArrayList<Integer>();
            }
           
            Map<Integer, Integer> stateMap = getRsState(managedObject, target);
            Map<String, Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("KempRealServer");
            
            for (Map.Entry<Integer, Integer> entry : stateMap.entrySet()) {
                int index = entry.getKey();
                int rsState = entry.getValue();

                // As in the VS pass, an index with no cached MO id is skipped and stays out of the
                // comparison.
                Long moId = indexMap.get(index);
                if (moId == null) {
                    continue;
                }
                // The removal leaves only unmatched cached real servers for
                // checkNotRespondingStateForRs.
                Map<String, Object> oldRs = oldRsMap.remove(moId);
                int oldRsState = (Integer) oldRs.get("rsState");
                int moStatus = severityMap.get("" + rsState);

                if (rsState != oldRsState) {
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.rsStatusPoll::RS details from cache:: " + oldRs, 4);

                    String moName = (String) oldRs.get("name");
                    KempRSObject rsObject = (KempRSObject) topoApi.getByName(moName);

                    boolean update = false;
                    if(!rsObject.getResponseState()){
                        KempTopoUtil.getInstance().removeNotReponseStateEntries(rsObject.getMoID());
                        rsObject.setResponseState(true);
                        update = true;
                    }
                    
                    String oldStateStr = KempLoadBalancerConstants.RS_STATEMAP.get(oldRsState);
                    String newStateStr = KempLoadBalancerConstants.RS_STATEMAP.get(rsState);
                    
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.rsStatusPoll::modified rsobj:: "+rsObject.getProperties(),  4);
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.rsStatusPoll::Alert disabled RS list:: " + unmanagedRs,  4);
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.rsStatusPoll::Real Server (" + rsObject.getDisplayName() + ") state has been changed from " + oldStateStr + " to " + newStateStr, 1);
                    // A clear status (5) is always applied, other states only when alarms are enabled
                    if(moStatus == 5 || !isAlarmSuppressed && !unmanagedRs.contains(index) && EventMgr.emgr.getDefAlarmRule("KEMP_RS_STATE", managedObject.getName()).getManage()){
                        rsObject.setRsState(rsState);
                        rsObject.setStatus(moStatus);
                        rsObject.setState(KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(moStatus));
                        update = true;
                        
                        String alarmMsg = MessageFormat.format(NmsUtil.GetString("webclient.kemp.rs.status.changed"), rsObject.getDisplayName(), oldStateStr, newStateStr);
                        Event evt = new Event();
                        evt.setSource(managedObject.getName());
                        evt.setDisplayName(managedObject.getDisplayName());
                        evt.setCategory(((OpManagerObject)managedObject).getCategory());
                        evt.setSeverity(moStatus);
                        // Entity and alarm code carry the RS MO id, so each real server has its
                        // own entity and alarm code.
                        evt.setEntity("KEMP_RS_" + rsObject.getMoID());
                        evt.setText(alarmMsg);
                        evt.setAlarmCode("KEMP_RS_STATE_" + rsObject.getMoID());
                        evt.setEventType("Kemp Real Server State Change");
                        EventMgr.emgr.addEvent(evt);
                    }
                    if(update){
                        modifiedList.add(rsObject);
                    }
                }
            }
            KempTopoUtil.getInstance().checkNotRespondingStateForRs(oldRsMap, modifiedList);
            if(!modifiedList.isEmpty()){
                // Real servers are written through KempTopoUtil.updateRsMO, not through the local
                // updateVsMo.
                KempTopoUtil.getInstance().updateRsMO(managedObject.getName(), modifiedList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk as getVsState over the RS state column; the deleted list is fetched here by device
     * name, and a null list means no index is skipped.
     */
    private Map<Integer, Integer> getRsState(ManagedObject managedObject, SnmpTarget target) {
        Map<Integer, Integer> rsStateMap = new HashMap<Integer, Integer>();
        try {
            List<Integer> deletedRS = LoadBalancerUtil.getInstance().getKempRsIndexFromDeletedCache(managedObject.getName());
            target.setSnmpOID(KempLoadBalancerConstants.RS_STATE);
            SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
            int varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                // An OID of RS_STATE followed by .4 yields index 4.
                String instanceStr =  varbinds[i][0].getObjectID().toString().replaceFirst(KempLoadBalancerConstants.RS_STATE + ".", "");
                int instance = Integer.parseInt(instanceStr);
                if(deletedRS == null || !deletedRS.contains(instance)){
                    String value =  varbinds[i][0].getVariable().toString();
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.getRsState:: Kemp RS index:: "+instanceStr+" :: state:: "+value, 4);
                    rsStateMap.put(instance, Integer.valueOf(value));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On an exception this returns whatever rows were read before it was thrown, which may be
        // none.
        return rsStateMap;

    }

}
