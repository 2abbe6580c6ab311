/*
 * Runtime field annotation for a many-to-many link: the related type's DAO class, its primary key,
 * and the associative table with both foreign-key columns.
 */
package alvivia.lib.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ManyToMany {
  Class<?> daoClass();
  String rightTablePk();
  String associativeTable();
  String rightTableFk();
  String leftTableFk();
}
