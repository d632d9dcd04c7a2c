// Stand-in for JSR-179 javax.microedition.location.Criteria (the app passes null).
package javax.microedition.location;

public class Criteria {
}
