/* Stand-in for the framework's topology API (not served by any registry); the start registers TopoAPIImpl under "TopoAPI". */
package com.adventnet.nms.topodb;

public interface TopoAPI {

	ManagedObject getByName(String name) throws Exception;

	boolean addObject(ManagedObject mo) throws Exception;

	ManagedObject checkOut(String name, int lockTimeout) throws Exception;

	boolean updateObject(ManagedObject mo) throws Exception;

	boolean updateObject(ManagedObject mo, boolean notify, boolean checkIn) throws Exception;

	void unlock(ManagedObject mo) throws Exception;

	boolean deleteObjectAndSubElements(String name) throws Exception;
}
