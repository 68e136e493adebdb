package fr.belralio

enum class Bars { NONE, LIGHT, FULL }
