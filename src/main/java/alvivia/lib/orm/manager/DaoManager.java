/*
 * Keeps one DAO instance per DAO class, created lazily on first request and returned from the
 * cache afterwards; BaseMapper fetches relationship DAOs through it.
 */
package alvivia.lib.orm.manager;

import alvivia.lib.orm.base.BaseDao;

import java.util.HashMap;
import java.util.Map;

public final class DaoManager {
	
	private static DaoManager daoManager;
	private final Map<String, Object> daosContainer;
	
	private DaoManager() {
		daosContainer = new HashMap<>();
	}
	
	public static DaoManager getInstance() {
		if (daoManager == null) {
			daoManager = new DaoManager();
		}
		return daoManager;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends BaseDao<?>> T get(Class<?> daoClass) {		
		// The key is the package name, a dot, then the fully qualified class name; it only has to
		// be unique per class.
		String name = daoClass.getPackage().getName() + "." + daoClass.getName();
		if (this.daosContainer.containsKey(name)) {
			return (T) this.daosContainer.get(name);
		}
		
		try {			
			// Needs a no-argument constructor; on failure null is returned and nothing is cached,
			// so the next call tries again.
			T dao = (T) daoClass.getDeclaredConstructor().newInstance();
			this.daosContainer.put(name, dao);
			return dao;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

}
