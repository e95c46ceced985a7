/*
 * Holds one shared string key, "teacher_home", as a public static field.
 */
package unnamed;

public class HomeKeys {
    
    public static String teacherHomeKey = "teacher_home";
    
}
