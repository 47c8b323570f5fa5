/*
 * Holds a task name and code. The code defaults to -1 until assigned, and the name to null.
 */
package app.model;

public class TaskItem {
    public String name;
    public int code = -1;
}
