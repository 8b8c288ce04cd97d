/*
 * Builds a Grid for a grid type from integer and dimension resources: row count, column count,
 * cell width and cell height. The shortcuts grid reuses the application values, and the main menu
 * values serve as the default. A new Grid is created on each call, with values read from the
 * context's current resources.
 */
package com.velnenor.home.cui;

import android.content.Context;
import android.content.res.Resources;

import com.quadania.launcher.R;
import com.velnenor.grid.Grid;

/**
 * The class handles the initialization and creation of grids.
 */
public final class CuiGridHandler {
    /**
     * The private constructor leaves only the static method for use.
     */
    private CuiGridHandler() {
    }

    public static Grid getGrid(CuiGridType type, Context context) {
        int numberOfRows;
        int numberOfColumns;
        int cellWidth;
        int cellHeight;

        final Resources res = context.getResources();

        // GRID_SHORTCUTS falls through to the GRID_APPS case, so both grids share one size.
        switch (type) {
        case GRID_SHORTCUTS:
        case GRID_APPS:
            numberOfRows = res.getInteger(R.integer.cui_applications_grid_rows);
            numberOfColumns = res.getInteger(R.integer.cui_applications_grid_columns);
            // getDimensionPixelSize converts the dimension to whole pixels for the current display
            // density.
            cellWidth = res.getDimensionPixelSize(R.dimen.cui_applications_cell_width);
            cellHeight = res.getDimensionPixelSize(R.dimen.cui_applications_cell_height);
            break;
        case GRID_WIDGETS:
            numberOfRows = res.getInteger(R.integer.cui_widget_grid_rows);
            numberOfColumns = res.getInteger(R.integer.cui_widget_grid_columns);
            cellWidth = res.getDimensionPixelSize(R.dimen.cui_widget_cell_width);
            cellHeight = res.getDimensionPixelSize(R.dimen.cui_widget_cell_height);
            break;
        case GRID_WALLPAPERS:
            numberOfRows = res.getInteger(R.integer.cui_wallpaper_grid_rows);
            numberOfColumns = res.getInteger(R.integer.cui_wallpaper_grid_columns);
            cellWidth = res.getDimensionPixelSize(R.dimen.cui_wallpaper_cell_width);
            cellHeight = res.getDimensionPixelSize(R.dimen.cui_wallpaper_cell_height);
            break;
        case GRID_THEMES:
            numberOfRows = res.getInteger(R.integer.cui_theme_grid_rows);
            numberOfColumns = res.getInteger(R.integer.cui_theme_grid_columns);
            cellWidth = res.getDimensionPixelSize(R.dimen.cui_theme_cell_width);
            cellHeight = res.getDimensionPixelSize(R.dimen.cui_theme_cell_height);
            break;
        case GRID_MAIN_MENU:
        // Any type without its own case gets the main menu sizes. All current types other than
        // GRID_MAIN_MENU have their own case.
        default:
            numberOfRows = res.getInteger(R.integer.cui_main_menu_grid_rows);
            numberOfColumns = res.getInteger(R.integer.cui_main_menu_grid_columns);
            cellWidth = res.getDimensionPixelSize(R.dimen.cui_main_menu_cell_width);
            cellHeight = res.getDimensionPixelSize(R.dimen.cui_main_menu_cell_height);
        }

        // Rows and columns come from integer resources, cell sizes from dimension resources, and
        // they are passed in that order.
        return new Grid(numberOfRows, numberOfColumns, cellWidth, cellHeight);
    }

    /**
     * The types of grid where the content can differ.
     */
    public enum CuiGridType {
        /**
         * The types the resource lookup distinguishes. GRID_SHORTCUTS and GRID_APPS resolve to the
         * same values.
         */
        GRID_MAIN_MENU, GRID_WIDGETS, GRID_APPS, GRID_SHORTCUTS, GRID_WALLPAPERS, GRID_THEMES;
    }
}
