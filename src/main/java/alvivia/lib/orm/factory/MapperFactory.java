package alvivia.lib.orm.factory;

import alvivia.lib.orm.base.BaseMapper;

public class MapperFactory {

  /**
   * Kinds of mapper. DEFAULT maps each row by reflection, as BaseMapper does.
   */
  public enum Mapper {
    DEFAULT
  }

  /**
   * Returns a new mapper of the given kind for entityClass.
   */
  public static <T> BaseMapper<T> create(Mapper type, Class<T> entityClass) {
    return new BaseMapper<T>(entityClass) {};
  }
}
