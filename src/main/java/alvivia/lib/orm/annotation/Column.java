package alvivia.lib.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to the column name(). dateFomat() is the SimpleDateFormat pattern in which a
 * java.util.Date field is stored as text; other field types ignore it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
  String name();
  String dateFomat() default "yyyy-MM-dd HH:mm:ss";
}
