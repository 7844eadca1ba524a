/*
 * Request body naming a product type; MEMBERSHIP is the only value.
 */
package cn.telviza.serveradapter.model;

public class ProductTypeEntity {
    public enum ProductType {
        MEMBERSHIP
    }

    private final ProductType type;

    public ProductTypeEntity(ProductType type) {
        this.type = type;
    }
}
