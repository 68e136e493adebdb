package fr.belralio

// One EPG entry: title and its start and end times.
data class Programme(val title: String, val start: Long, val end: Long)
