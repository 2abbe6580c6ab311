/*
 * Runtime field annotation giving the referenced type's DAO class and the foreign-key property
 * that points to it.
 */
package alvivia.lib.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ManyToOne {
  Class<?> daoClass();
  String propFk();
}
