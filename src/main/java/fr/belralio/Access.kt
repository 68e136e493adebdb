package fr.belralio

enum class Access { FREE, NEW, TRIAL, OVER, FULL }
