package tests.testmonkey.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a test method that checks a filed bug: the number it was filed under and the date.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Bug {
	/**
	 * Retained at runtime so test tools can read both values by reflection.
	 */
	int bugNumber();
	String dateFiled();
}
