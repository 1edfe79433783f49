/*
 * Chooses how many sections a mosaic gets and how many items go in each from the total item count,
 * returning both in a MosaicViewConfigure.
 */
package me.zensanex.activity.feed.view.mosaic;

public class MosaicViewFlowLayout {

    /**
     * Shared result for zero items; its row array is null.
     */
    public static MosaicViewConfigure EMPTY_CONGIFURE = new MosaicViewConfigure(0, null);

    public static MosaicViewConfigure create(int totalCountOfItems){
        if (totalCountOfItems == 0){
            return EMPTY_CONGIFURE;
        }
        if (totalCountOfItems == 1){
            return new MosaicViewConfigure(1, new int[]{1});
        }
        if (totalCountOfItems == 2){
            return new MosaicViewConfigure(1, new int[]{2});
        }
        if (totalCountOfItems == 3){
            return new MosaicViewConfigure(2, new int[]{1, 2});
        }
        if (totalCountOfItems == 4){
            return new MosaicViewConfigure(2, new int[]{1 , 3});
        }
        if (totalCountOfItems == 5){
            return new MosaicViewConfigure(2, new int[]{2 , 3});
        }
        if (totalCountOfItems == 6){
            return new MosaicViewConfigure(2, new int[]{3 , 3});
        }
        // Rows of three; any remainder goes into the first section
        int countResult = totalCountOfItems / 3;
        countResult += totalCountOfItems % 3 > 0 ? 1 : 0;

        int[] res = new int[countResult];

        for (int i = 0; i < countResult; i++){
            res[i] = (i == 0 && totalCountOfItems % 3 != 0) ? totalCountOfItems % 3: 3;
        }

        return new MosaicViewConfigure(countResult, res);
    }

    public static class MosaicViewConfigure{
        int numberOfSections = 0;
        int[] numberOfRowsInSections;


        public MosaicViewConfigure(int numberOfSections, int[] numberOfRowsInSections) {
            this.numberOfSections = numberOfSections;
            this.numberOfRowsInSections = numberOfRowsInSections;
        }

        public int getNumberOfSections(){
            return numberOfSections;
        }

        /**
         * Returns the stored array itself, so a caller's changes show in this configuration.
         */
        public int[] getNumberOfRowsInSections(){
            return numberOfRowsInSections;
        }
    }
}
