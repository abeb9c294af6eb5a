package cylerel.activity.base;

// marker interface for activities acting as navigation root
public interface INavigationRootActivity {}
