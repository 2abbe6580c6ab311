/*
 * Caches one mapper per entity class, built by MapperFactory on the first request and returned
 * from the cache on later requests.
 */
package alvivia.lib.orm.manager;

import alvivia.lib.orm.base.BaseMapper;
import alvivia.lib.orm.factory.MapperFactory;

import java.util.HashMap;
import java.util.Map;

public final class MapperManager {

	private static MapperManager mapperManager;
	private final Map<String, Object> mappersContainer;

	private MapperManager() {
		mappersContainer = new HashMap<>();
	}

	public static MapperManager getInstance() {
		if (mapperManager == null) {
			mapperManager = new MapperManager();
		}
		return mapperManager;
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseMapper<?>> T get(MapperFactory.Mapper mapperType, Class<?> entityClass) {
		String name = entityClass.getPackage().getName() + "." + entityClass.getName();
		if (this.mappersContainer.containsKey(name)) {
			return (T) this.mappersContainer.get(name);
		}

		try {
			// A factory failure is printed, null is returned and nothing is cached, so a later
			// call retries.
			T mapper = (T) MapperFactory.create(mapperType, entityClass);
			this.mappersContainer.put(name, mapper);
			return mapper;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
