package components;

/** The map view under the name MapPanel loads it by. */
public class a extends MapComponent {
}
