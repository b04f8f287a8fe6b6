package com.calvodex.opmanager.fault.alarmprofile;

/**
 * Keeps AlarmProfileUtil's profile and association caches in step with the saved profiles.
 */
public class AlarmProfileHandler {

	private static final AlarmProfileHandler INSTANCE = new AlarmProfileHandler();

	public static AlarmProfileHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * After a save ("add", "update"), a manage change ("manage", with the new flag; the profile
	 * passed was read before the change) or a "delete": a managed profile is cached with its
	 * associations, any other leaves the caches.
	 */
	public void notifyUpdate(AlarmProfile profile, String operation, boolean manage) {
		if ("manage".equals(operation)) {
			profile.setManage(manage);
		}
		boolean active = !"delete".equals(operation) && profile.getManage();
		AlarmProfileUtil util = AlarmProfileUtil.getInstance();
		if (active) {
			AlarmProfileUtil.alarmProfiles.put(profile.getProfileID(), profile);
			util.updateAlarmProfileAssociationCache(profile, false);
		} else {
			AlarmProfileUtil.alarmProfiles.remove(profile.getProfileID());
			util.updateAlarmProfileAssociationCache(profile, true);
		}
	}
}
