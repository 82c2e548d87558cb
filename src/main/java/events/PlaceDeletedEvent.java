package events;

/** The cached places were dropped (the cloud copy changed); lists reload. */
public class PlaceDeletedEvent {
}
